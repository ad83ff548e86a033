/*
 * Disconnect button that hands the panel's disconClicked to a new thread.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LButton;

import java.awt.event.ActionEvent;

class DisconBtn extends LButton
{
    AddressPnl pnl;
    DisconBtn(AddressPnl lpnl)
    {
        super("Disconnect");
        pnl = lpnl;
    }
	
    @Override
    public void clicked(ActionEvent ev)
    {
        // Disabled before the thread starts, so repeated clicks cannot start more disconnects;
        // nothing in this class enables it again.
        setEnabled(false);
        Thread th = new Thread()
        {
            public void run()
            {
                pnl.disconClicked();
            }
        };
        th.start();
    }
}
