/*
 * A RAN menu holding OFF and 01 to 63, whose selection events send an NC command through the
 * frame.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

	/******************************************************************
	   NXDNのRAN(無線アクセス番号)を選択するChoice: OFF, 01-63
	******************************************************************/
class NXDNRANChoice extends Choice implements ItemListener {
			private DOptionFrame dlg;

			NXDNRANChoice(DOptionFrame ldlg) {
				dlg = ldlg;
				add("OFF");
				for (int i = 1; i <= 63; i++)  add(String.format("%02d", i));
			}

			public void itemStateChanged(ItemEvent e) {
				int idx = getSelectedIndex();
				// OFF sends NC0 00, and any other item sends NC1 with its two-digit text, so 07
				// gives NC1 07.
				if (idx == 0)
					dlg.writeCom("NC0 00");
				else
					dlg.writeCom("NC1 " + getSelectedItem());
			}
		}
