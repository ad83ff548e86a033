/*
 * A drop-down of spectrum spans from 0.8 to 10.0 that starts on the widest value. prevSpanSet and
 * nextSpanSet move one entry, stop at the ends, and return an "FP" command; stepping down from
 * 10.0 gives "FP9.0".
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.local.LChoice;

import java.awt.event.ItemEvent;

class SpectSpanChoice extends LChoice {

  private SpectSpanPnl pnl;
  private static String[] list0 = {
            "0.8","1.0","1.5","2.0","2.5","3.0","3.5","4.0","4.5",
            "5.0","6.0","7.0","8.0","9.0","10.0"
          };

  SpectSpanChoice(SpectSpanPnl lpnl) {
    super(list0);
    pnl = lpnl;

    select(list0.length - 1);
  }

  String prevSpanSet() {
    int cur = this.getSelectedIndex();
    if(cur>0) {
      // The item listener is taken off around this select, so itemStateChanged does not run for
      // the step.
      removeItemListener(this);
      select(cur-1);
      addItemListener(this);
    }
    return "FP" + this.getSelectedItem();
  }

  String nextSpanSet() {
    int cur = this.getSelectedIndex();
    int maxNum = this.getItemCount();
    if(cur<(maxNum-1)) {
      removeItemListener(this);
      select(cur+1);
      addItemListener(this);
    }
    return "FP" + this.getSelectedItem();
  }

  public void itemStateChanged(ItemEvent ev) {
    String str = this.getSelectedItem();

    pnl.setSpectSpan(str);
  }
}
