/*
 * A text field eight columns wide with no other behaviour.
 */
package com.dorlevel.arl2300.aor;

import javax.swing.JTextField;

class UserField extends JTextField {
	UserField() {
		super(8);
	}
}
