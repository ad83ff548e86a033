/*
 * A bold 24-point label whose starting text is "VFO---  ".
 */
package com.dorlevel.arl2300.aor;

import java.awt.Font;

import javax.swing.JLabel;

class VfoSelectLabel extends JLabel {
	final int fontSize = 24;
	String currentVfo = null;


   VfoSelectLabel() {
    super ("VFO---  ");
	setFont (new Font("SanSerif", Font.BOLD, fontSize));
   }
}
