/*
 * A spinner for a whole number from 0 to 7 that, on each change event it receives, sends the value
 * to the dialog as a command such as "VL3".
 */
package com.dorlevel.arl2300.subpnl;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class VoiceSQLLevelSpinner extends JSpinner implements ChangeListener {
    private OptionDialog dlg;

    VoiceSQLLevelSpinner(OptionDialog dlg) {
        super();
        this.dlg = dlg;
        SpinnerNumberModel model = new SpinnerNumberModel(0, 0, 7, 1);
        this.setModel(model);
        NumberEditor editor = (NumberEditor) this.getEditor();
        // The text can't be typed into, so the value changes only through the arrow buttons and
        // stays in the model's range.
        editor.getTextField().setEditable(false);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        dlg.writeCom(String.format("VL%d", this.getValue()));
    }
}
