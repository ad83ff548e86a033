/*
 * AWT drop-down of the DMR colour codes, OFF and 01–16. On a selection it sends the matching
 * command through the owning DOptionFrame.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

	/******************************************************************
	   DMRのカラーコードを選択するChoice
	******************************************************************/
class DMRCOLORChoice extends Choice implements ItemListener {
			private DOptionFrame dlg;
			private final String menu[] = {
									"OFF", "01", "02", "03", "04", "05", "06", "07",
									"08", "09", "10", "11", "12", "13", "14", "15", "16"
			};

			DMRCOLORChoice(DOptionFrame ldlg) {
				dlg = ldlg;
				for (String s : menu)  add(s);
			}

			public void itemStateChanged(ItemEvent e) {
				int idx = getSelectedIndex();
				// Index 0 sends the OFF command with code 00; any other entry sends its own
				// two-digit label, e.g. "CC1 07".
				if (idx == 0)
					dlg.writeCom("CC0 00");
				else
					dlg.writeCom("CC1 " + getSelectedItem());
			}
		}
