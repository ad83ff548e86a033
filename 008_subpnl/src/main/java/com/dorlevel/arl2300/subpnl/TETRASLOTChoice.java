/*
 * A TETRA time-slot menu with AUTO and slots 1 to 4, whose selection event sends TS with the item
 * index.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

	/******************************************************************
	TETRAのタイムスロットを選択するChoice(TS0-TS4)と、そのイベント
	******************************************************************/
class TETRASLOTChoice extends Choice implements ItemListener {
			private DOptionFrame dlg;
			private final String menu[] = {"AUTO", "1", "2", "3", "4"};

			TETRASLOTChoice(DOptionFrame ldlg) {
				dlg = ldlg;

				for (String s : menu) add(s);
			}

			public void itemStateChanged(ItemEvent e) {
				// The index equals the slot number, so AUTO sends TS0 and 3 sends TS3.
				dlg.writeCom("TS" + getSelectedIndex());
			}
		}
