/*
 * Static bold 24-point unit label reading MHz, shown beside the frequency digits.
 */
package com.dorlevel.arl2300.aor;

import javax.swing.JLabel;

class MhzLabel extends JLabel
{
	final int fontSize = 24;

	MhzLabel()
	{
		super("  MHz");
		setFont(new java.awt.Font("SanSerif", java.awt.Font.BOLD, fontSize));
	}
}
