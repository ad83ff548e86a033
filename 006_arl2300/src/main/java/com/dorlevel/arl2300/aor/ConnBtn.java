/*
 * Connect button that runs the panel's connClicked on a new thread, so the click handler returns
 * without waiting for the connection work.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LButton;

import java.awt.event.ActionEvent;

class ConnBtn extends LButton
{
    AddressPnl pnl;
	ConnBtn(AddressPnl lpnl)
	{
		super("Connect");
		pnl = lpnl;
	}
	
    @Override
	public void clicked(ActionEvent ev)
	{
		Thread th = new Thread()
		{
			public void run()
			{
				pnl.connClicked();
			}
		};
		th.start();
	}
}
