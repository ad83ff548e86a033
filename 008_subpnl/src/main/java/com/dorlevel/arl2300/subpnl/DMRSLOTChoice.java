/*
 * AWT drop-down of DMR time slots that sends the selected position to the owning DOptionFrame.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

	/******************************************************************
	DMRのタイムスロットを選択するChoiceと、そのイベント
	******************************************************************/
class DMRSLOTChoice extends Choice implements ItemListener {
			private DOptionFrame dlg;
			private final String menu[] = {"1", "2", "1+2", "2+1"};

			DMRSLOTChoice(DOptionFrame ldlg) {
				dlg = ldlg;

				for (String s : menu) add(s);
			}

			public void itemStateChanged(ItemEvent e) {
				// The index is sent, not the label: "1+2" sends "OT2".
				dlg.writeCom("OT" + getSelectedIndex());
			}
		}
