/*
 * Card panel that keeps its ARL2300 reference but ignores received messages and enable changes.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;

import javax.swing.JPanel;

public class MemrPnl extends JPanel implements RcvMsg
{
	private ARL2300 arl;

	MemrPnl(ARL2300 larl)
	{
		arl = larl;
		
		return;
	}
	
	@Override
	public void recvmsg(String msg)
	{
	}
	
    @Override
	public void beEnable(boolean stat)
	{
	}
}
