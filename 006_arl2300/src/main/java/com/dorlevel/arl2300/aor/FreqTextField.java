/*
 * Frequency entry field whose keypress hook submits the text through InfoPnl.mhzClicked, just like
 * the MHz button.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LTextField;

class FreqTextField extends LTextField
{
	private InfoPnl pnl;

	FreqTextField(InfoPnl lpnl, int col)
	{
		super(col);
		pnl = lpnl;
	}
	
	public void keypress() { pnl.mhzClicked(); }
}
