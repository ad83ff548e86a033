/*
 * Checkbox that reports each state change to the address panel, as dpoChecked(true) when checked
 * and dpoChecked(false) when unchecked.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LCheckBox;

class DisconPowOff extends LCheckBox
{
	AddressPnl pnl;
	DisconPowOff(AddressPnl pnll)
	{
		super("Remote Receiver PowerOFF", true);
		pnl = pnll;
	}
	
    @Override
	public void checked()
	{
		pnl.dpoChecked(true);
	}
	
    @Override
	public void unchecked()
	{
		pnl.dpoChecked(false);
	}
}
