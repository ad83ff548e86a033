/*
 * Button that submits the frequency field through InfoPnl.mhzClicked when clicked.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LButton;

import java.awt.event.ActionEvent;

class MHZbtn extends LButton
{
	private InfoPnl pnl;

	MHZbtn(InfoPnl lpnl)
	{
		super("MHz");
		pnl = lpnl;
	}
	
	public void clicked(ActionEvent ev)
	{
		pnl.mhzClicked();
	}
}
