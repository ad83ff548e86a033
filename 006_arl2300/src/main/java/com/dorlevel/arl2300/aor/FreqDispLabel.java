/*
 * Shows one digit of the ten-digit frequency readout in Hz and steps that digit on the mouse
 * wheel. All instances share one static array set through setArray: updateFreqDisp writes digits
 * into it, and getFreqValStr and getFreqValMHz read them back. A wheel step is checked against the
 * 100 kHz to 3 GHz limits, applied with carry or borrow, and then sent through FreqPnl.setFreq.
 */
package com.dorlevel.arl2300.aor;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Date;

import javax.swing.JLabel;

class FreqDispLabel extends JLabel implements MouseWheelListener
{
	private final long MAXFREQ = 3000000000L;
	private final long MINFREQ = 100000L;

	static FreqDispLabel[] fdl;
	private FreqPnl pnl;
	
	private Date date;
	long psec, msec;

	FreqDispLabel(FreqPnl lpnl, int size)
	{
		super("0");
		setFont(new java.awt.Font("SanSerif", java.awt.Font.BOLD, size));
		pnl = lpnl;
		msec = psec = 0;
		addMouseWheelListener(this);
	}
	
	static void setArray(FreqDispLabel[] fd)
	{
		fdl = fd;
	}
	
	static void updateFreqDisp(char[] fval)
	{
		for(int i=0; i<fval.length; i++)
			fdl[i].setText(String.valueOf(fval[i]));
	}
	
	static String getFreqValStr()
	{
		String freq = "";
		for(int i=0; i<fdl.length; i++)
			freq = freq.concat(fdl[i].getText());
		return freq;
	}
	
	static String getFreqValMHz()
	{
		StringBuilder freqStr = new StringBuilder(getFreqValStr());
		// Inserts a point after the fourth digit, so 0080000000 becomes 0080.000000: MHz with six
		// decimals.
		freqStr = freqStr.replace(4,4,".");
		return new String(freqStr);
	}
	
	boolean freqLimit(long curFreq, int keta, boolean dir)
	{
		// Digit index keta is worth 10^(9-keta) Hz, so index 3 is 1 MHz and index 9 is 1 Hz. dir
		// true tests a decrease against MINFREQ; false tests an increase against MAXFREQ.
		long delta = (long)Math.pow(10,(9-keta));
		boolean retval = false;
		if(dir)
		{
			long result = curFreq-delta;
			if(result < MINFREQ)
				retval = false;
			else
				retval = true;
		}
		else
		{
			long result = curFreq+delta;
			if(result > MAXFREQ)
				retval = false;
			else
				retval = true;
		}
		
		return retval;
	}
	
	void carryUpDn(int keta, boolean dir)
	{
		int value = 0;
		try
		{
			value = Integer.parseInt(fdl[keta].getText());
		}
		catch(NumberFormatException ex) { }
		
		if(dir)
		{
			// Borrow: a 0 wraps to 9 and the next higher digit is decremented, so 0100 stepped
			// down at index 3 gives 0099.
			if(value == 0)
			{
				fdl[keta].setText("9");
				carryUpDn(keta-1, dir);
			}
			else
				fdl[keta].setText(String.valueOf(value-1));
		}
		else
		{
			if(value == 9)
			{
				fdl[keta].setText("0");
				carryUpDn(keta-1, dir);
			}
			else
				fdl[keta].setText(String.valueOf(value+1));			
		}
		return;
	}

	public void mouseWheelMoved(MouseWheelEvent evt)
	{
		date = new Date();
		msec = date.getTime();

		// Each label throttles itself to one step per 500 ms; psec moves only when a step is
		// accepted.
		if((msec - psec) > 500)
		{
			int cnt = evt.getWheelRotation();
			long curFreq = Long.parseLong(getFreqValStr());
			for(int i=0; i<fdl.length; i++)
			{
				if(evt.getSource().equals(fdl[i]))
				{
					if(cnt < 0)
					{
						if(freqLimit(curFreq, i, true))
							carryUpDn(i, true);
					}
					else if(cnt > 0)
					{
						if(freqLimit(curFreq, i, false))
							carryUpDn(i, false);
					}
					// Sent whenever the source label is found, even if the limit blocked the step.
					pnl.setFreq(getFreqValMHz());
				}
			}
			psec = msec;
		}
	}
}
