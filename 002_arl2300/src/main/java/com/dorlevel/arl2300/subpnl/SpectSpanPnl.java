/*
 * Holds the span drop-down. A user's choice sends "FP<value>" followed by a plain "FP", and
 * recvmsg reselects the entry from "FP" lines.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.RcvMsg;

import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SpectSpanPnl extends JPanel implements RcvMsg {
  private ARL2300 arl;

  private SpectSpanChoice span;

  public SpectSpanPnl(ARL2300 larl) {
    super();
	
    arl = larl;

    setBorder(new TitledBorder("SpectrumDisplay"));
    span = new SpectSpanChoice(this);

    add(new JLabel("SPAN"));
    add(span);
    add(new JLabel("MHz"));

  }

  public void recvmsg(String lstr) {
    if(lstr.indexOf("FP") == 0) {
      // Characters 4..7 of the trimmed line are parsed and printed with one decimal in the US
      // locale to match the list text. For example "02.5" becomes 2.5, which prints as "2.5".
      String str = String.format(Locale.US,"%2.1f",Double.parseDouble(lstr.trim().substring(4,8)));
      span.select(str);
    }
  }

  public void beEnable(boolean stat) {
    span.setEnabled(stat);
  }

  void setSpectSpan(String str) {
    Defines.remainSCom = arl.writeCom("FP" + str);
    // Each set is followed by a plain "FP".
    Defines.remainSCom = arl.writeCom("FP");
  }

  public void prevSpanSet() {
    Defines.remainSCom = arl.writeCom(span.prevSpanSet());
    Defines.remainSCom = arl.writeCom("FP");
  }

  public void nextSpanSet() {
    Defines.remainSCom = arl.writeCom(span.nextSpanSet());
    Defines.remainSCom = arl.writeCom("FP");
  }
}
