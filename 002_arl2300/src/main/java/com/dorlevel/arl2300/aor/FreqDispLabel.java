/*
 * One label per frequency digit. The ten labels are shared through a static array and together
 * show the frequency in hertz, with digit i worth 10^(9-i). Turning the wheel over a digit lowers
 * or raises it, borrowing or carrying into higher digits, and the result is sent through the
 * owning FreqPnl. setArray must be called before the static methods or wheel events are used.
 */
package com.dorlevel.arl2300.aor;

import java.awt.Font;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Date;

import javax.swing.JLabel;

class FreqDispLabel extends JLabel implements MouseWheelListener {

  private final long MAXFREQ = 3150000000L;
  private final long MINFREQ = 40000L;

  static FreqDispLabel[] fdl;
  private FreqPnl pnl;
  private Date date;
  long psec;
  long msec;

  FreqDispLabel (FreqPnl lpnl, int size) {
    super("0");
    setFont(new Font("SanSerif", Font.BOLD, size));
    addMouseWheelListener(this);
    pnl = lpnl;
    msec = 0;
    psec = msec;
  }

  static void setArray(FreqDispLabel[] labels) {
    fdl = labels;
  }
      
  /**
   * Expects eleven characters with the decimal point at index 4, as in 0145.500000. The point is
   * skipped, so the ten digits fill the labels in order.
   */
  static void updateFreqDisp(char[] fval) {
    int j = 0;
    for (int i = 0; i < fval.length; i++) {
      if (i != 4) {
        fdl[j].setText(String.valueOf(fval[i]));
        j++;
      }
    }
  }

  static String getFreqValStr() {
    String freq = "";
    for (int i = 0; i < fdl.length; i++) {
      freq = freq.concat(fdl[i].getText());
    }
    return freq;
  }

  static String getFreqValMHz() {
    StringBuilder freqStr = new StringBuilder(getFreqValStr());
    freqStr.replace(4, 4, ".");
    return new String(freqStr);
  }
  /**
   * Checks that one step of the digit's weight stays within 40 kHz to 3150 MHz. For example,
   * 145500000 with keta 3 and dir true gives 144500000, which is allowed. This check also stops
   * carryUpDn from borrowing past the first label.
   */
  boolean freqLimit(long curFreq, int keta, boolean dir) {
    long delta = (long)Math.pow(10.0, 9 - keta);
    boolean retval = false;
    if (dir) {
      long result = (curFreq - delta);
      if (result < MINFREQ) retval = false;
      else retval = true;
    } else {
      long result = (curFreq + delta);
      if (result > MAXFREQ) retval = false;
      else retval = true;
    }
    return retval;
  }

  /**
   * dir true decrements and dir false increments. A digit that wraps recurses into the next higher
   * digit, so 0100.000000 decremented at the last digit becomes 0099.999999. Unparsable text
   * counts as 0.
   */
  void carryUpDn(int keta, boolean dir) {
    int value = 0;
    try {
      value = Integer.parseInt(fdl[keta].getText());
    } catch (NumberFormatException e) {
    }
    if (dir) {
      if (value == 0) {
        fdl[keta].setText("9");
        carryUpDn(keta - 1, dir);
      } else {
        fdl[keta].setText(String.valueOf(value - 1));
      }
    } else {
      if (value == 9) {
        fdl[keta].setText("0");
        carryUpDn(keta - 1, dir);
      } else {
        fdl[keta].setText(String.valueOf(value + 1));
      }
    }
  }

  public void mouseWheelMoved(MouseWheelEvent evt) {
    date = new Date();
    msec = date.getTime();
    // Wheel events arriving within 500 ms of the last handled one are dropped.
    if (msec - psec > 500) {
      int cnt = evt.getWheelRotation();
      long curFreq = Long.parseLong(getFreqValStr());

      for (int i = 0; i < fdl.length; i++) {
        if (evt.getSource().equals(fdl[i])) {
          if (cnt < 0) {
            if (freqLimit(curFreq, i, true)) carryUpDn(i, true);
          } else if (cnt > 0) {
            if (freqLimit(curFreq, i, false)) carryUpDn(i, false);
          }
          pnl.setFreq(getFreqValMHz());
        }
      }
      psec = msec;
    }
  }
}
