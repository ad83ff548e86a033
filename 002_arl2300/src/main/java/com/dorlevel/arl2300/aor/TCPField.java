/*
 * A text field eight columns wide with no other behaviour.
 */
package com.dorlevel.arl2300.aor;

import javax.swing.JTextField;

class TCPField extends JTextField {
	TCPField(){
		super(8);
	}
}
