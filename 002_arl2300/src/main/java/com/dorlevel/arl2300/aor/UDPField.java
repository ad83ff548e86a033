/*
 * A text field eight columns wide with no other behaviour.
 */
package com.dorlevel.arl2300.aor;

import javax.swing.JTextField;

class UDPField extends JTextField {
	UDPField() {
		super(8);
	}
}
