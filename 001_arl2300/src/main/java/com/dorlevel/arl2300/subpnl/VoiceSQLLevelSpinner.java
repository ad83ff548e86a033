/*
 * Spinner limited to 0–7 in steps of 1. Its stateChanged sends "VL" plus the value through the
 * owning OptionDialog, e.g. 3 gives "VL3". Its text field is not editable, so only the arrows
 * change the value.
 */
package com.dorlevel.arl2300.subpnl;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class VoiceSQLLevelSpinner extends JSpinner implements ChangeListener {
	private OptionDialog dlg;

	VoiceSQLLevelSpinner(OptionDialog ldlg) {
		dlg = ldlg;

		SpinnerNumberModel mdl = new SpinnerNumberModel(0, 0, 7, 1);

		this.setModel(mdl);
		((JSpinner.NumberEditor)this.getEditor()).getTextField().setEditable(false);
	}

	public	void	stateChanged(ChangeEvent e) {
		dlg.writeCom(String.format("VL%d", this.getValue()));
	}
}
