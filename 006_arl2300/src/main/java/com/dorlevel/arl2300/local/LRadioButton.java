/*
 * Base for radio buttons that pass every action event to the abstract checked method; the
 * two-argument constructor sets the initial selection.
 */
package com.dorlevel.arl2300.local;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

public abstract class LRadioButton extends JRadioButton implements ActionListener{

	public LRadioButton(String s) {
		this(s,false);
	}

	public LRadioButton(String s, boolean select) {
		super(s,select);
		addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		checked(evt);
	}

	public abstract void checked(ActionEvent e);

}
