/*
 * Dial image that turns mouse-wheel movement into frequency steps: negative rotation calls freqUp
 * on the panel, positive rotation calls freqDown, and zero does nothing.
 */
package com.dorlevel.arl2300.aor;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

class Dial extends JLabel implements MouseWheelListener
{
	private FreqPnl pnl;
	Dial(ImageIcon image, FreqPnl lpnl)
	{
		super(image);
		
		pnl = lpnl;

		addMouseWheelListener(this);
	}

	public void mouseWheelMoved (MouseWheelEvent evt)
	{
		int cnt = evt.getWheelRotation();
		if(cnt < 0)
			pnl.freqUp();
		else if(cnt > 0)
			pnl.freqDown();
	}
}
