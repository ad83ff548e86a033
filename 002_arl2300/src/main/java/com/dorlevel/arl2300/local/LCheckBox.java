/*
 * Abstract JCheckBox that listens to itself and, on each action, calls checked or unchecked
 * according to the selection state after the toggle.
 */
package com.dorlevel.arl2300.local;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

abstract public class LCheckBox extends JCheckBox implements ActionListener{
    public LCheckBox(String text) {
        this(text, false);
    }

    public LCheckBox(String text, boolean selected) {
        super(text, selected);
        addActionListener(this);
    }

    abstract public void checked();
    abstract public void unchecked();

    public void actionPerformed(ActionEvent evt) {
        if (isSelected()) {
            checked();
        } else {
            unchecked();
        }
    }

}
