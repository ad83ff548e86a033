/*
 * Frequency panel that shows a mode label, ten digit labels grouped as 0000.000 000, an MHz label
 * and a wheel dial. Each incoming receiver line is matched against reg. The first pattern that
 * matches sets the mode label, copies the ten frequency digits into the shared FreqDispLabel
 * array, records the receive state in Defines and may switch the main card. Outgoing changes go
 * through ARL2300.writeCom: freqUp and freqDown from the dial, and setFreq from the digit labels.
 * Each stores writeCom's return value in Defines.remainSCom.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;

import java.net.URL;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

class FreqPnl extends JPanel implements RcvMsg
{
	private ARL2300 arl;
	private final int fontSize = 45;
	private VfoSelectLabel vfoLabel;
	private FreqDispLabel[] hzArrLabel;
	private MhzLabel mhzLabel;
	private JLabel period, space;
	private Dial dial;
	private Date date;
	private long msec, psec;

	/**
	 * Each pattern captures a ten-digit frequency in Hz whose first digit is 0 to 3; the patterns
	 * are tried in index order.
	 */
	private String[] reg = {
		"^V([ABF]) RF([0-3]\\d\\d\\d\\d\\d\\d\\d\\d\\d)",
        "^AM PH\\d CF([0-3]\\d\\d\\d\\d\\d\\d\\d\\d\\d)",
		"^VS (V[AB]) RF([0-3]\\d\\d\\d\\d\\d\\d\\d\\d\\d)",
		"^VV (V[AB]) RF([0-3]\\d\\d\\d\\d\\d\\d\\d\\d\\d)",
		"^SR(\\d\\d) RF([0-3]\\d\\d\\d\\d\\d\\d\\d\\d\\d)",
	};
	private Pattern[] pat = new Pattern[reg.length];
	
	FreqPnl(ARL2300 larl)
	{
		arl = larl;

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		vfoLabel = new VfoSelectLabel();
		hzArrLabel = new FreqDispLabel[10];
		for(int i=0; i<hzArrLabel.length; i++)
			hzArrLabel[i] = new FreqDispLabel(this, fontSize);
		// Registers this array as the static one that every FreqDispLabel method reads, so a
		// second FreqPnl would replace it.
		FreqDispLabel.setArray(hzArrLabel);
		period = new JLabel(".");
		period.setFont(new java.awt.Font("SanSerif", java.awt.Font.BOLD, fontSize));
		space = new JLabel(" ");
		space.setFont(new java.awt.Font("SanSerif", java.awt.Font.BOLD, fontSize));
		mhzLabel = new MhzLabel();

		// The dial image is loaded from the classpath, inside this package's resource path.
		URL url = this.getClass().getClassLoader().getResource("com/dorlevel/arl2300/aor/dial.gif");
		ImageIcon image = new ImageIcon(url);
		dial = new Dial(image, this);
		dial.setToolTipText("mouse wheel");
		
		add(vfoLabel);
		add(new JLabel("      "));
		for(int i=0; i<4; i++)
		{
			add(hzArrLabel[i]);
			add(new JLabel(" "));
		}
		add(period);
		add(new JLabel(" "));
		for(int i=4; i<7; i++)
		{
			add(hzArrLabel[i]);
			add(new JLabel(" "));
		}
		add(space);
		for(int i=7; i<hzArrLabel.length; i++)
		{
			add(hzArrLabel[i]);
			add(new JLabel(" "));
		}
		add(new JLabel("  "));
		add(mhzLabel);
		add(new JLabel("    "));
		add(dial);
		
		msec = psec = 0;

		for(int i=0; i < reg.length; i++)
			pat[i] = Pattern.compile(reg[i]);
	}
	
	@Override
	public void recvmsg(String msg)
	{
		Matcher mat;
		Defines.RECV prercv = Defines.RECV.NONE;
		
		for(int i=0; i < reg.length; i++)
		{
			mat = pat[i].matcher(msg);
			// lookingAt anchors at the start but ignores trailing text, so "VA RF0080000000 xyz"
			// still matches index 0.
			if(mat.lookingAt())
			{
				switch(i)
				{
				case 0:
					// Example: "VB RF0145500000" shows VFO-B, stores 'B' as lastVFO and displays
					// 0145.500000 MHz.
					vfoLabel.setText("VFO-"+mat.group(1)+"   ");
					Defines.lastVFO = mat.group(1).charAt(0);
					parseRXfreq(mat.group(2));
					Defines.recv = Defines.RECV.VFO;
					if(prercv != Defines.RECV.VFO)
					{
						prercv = Defines.RECV.VFO;
						// With ignoreRX set, the readout still updates but the card is left as it
						// is.
						if(!Defines.ignoreRX)
							arl.changeCard("VFO");
					}
					break;
                case 1: // Scope mode
                    vfoLabel.setText("SCOPE");
                    parseRXfreq(mat.group(1));
                    break;
				case 2:
					vfoLabel.setText("VFO-SRCH");
					parseRXfreq(mat.group(2));
					break;
				case 3:
					vfoLabel.setText("VFO-SCAN");
					parseRXfreq(mat.group(2));
					break;
				case 4:
					vfoLabel.setText("Bk"+mat.group(1));
					parseRXfreq(mat.group(2));
					Defines.recv = Defines.RECV.SRCH;
					if(prercv != Defines.RECV.SRCH)
					{
						prercv = Defines.RECV.SRCH;
						if(!Defines.ignoreRX)
							arl.changeCard("SRCH");
					}
					break;
				case 5:
					vfoLabel.setText("Bk"+mat.group(1)+"Ch"+mat.group(2));
					parseRXfreq(mat.group(3));
					Defines.recv = Defines.RECV.MEMR;
					if(prercv != Defines.RECV.MEMR)
					{
						prercv = Defines.RECV.MEMR;
						if(!Defines.ignoreRX)
							arl.changeCard("MEMR");
					}
					break;
				case 6:
					vfoLabel.setText("Bk"+mat.group(1)+"Ch"+mat.group(2));
					parseRXfreq(mat.group(3));
					Defines.recv = Defines.RECV.MEMS;
					if(prercv != Defines.RECV.MEMS)
					{
						prercv = Defines.RECV.MEMS;
						if(!Defines.ignoreRX)
							arl.changeCard("MEMS");
					}
					break;
				case 7:
					vfoLabel.setText("Bk"+mat.group(1)+"Ch"+mat.group(2));
					parseRXfreq(mat.group(3));
					Defines.recv = Defines.RECV.SELS;
					if(prercv != Defines.RECV.SELS)
					{
						prercv = Defines.RECV.SELS;
						if(!Defines.ignoreRX)
							arl.changeCard("SELS");
					}
					break;
				default:
					break;
				}
				break;
			}
		}	
		return;
	}
	
    @Override
	public void beEnable(boolean stat)
	{
		// Unlike AuthPnl.beEnable, true enables here.
		vfoLabel.setEnabled(stat);
		for(int i=0; i<hzArrLabel.length; i++)
			hzArrLabel[i].setEnabled(stat);
		mhzLabel.setEnabled(stat);
		period.setEnabled(stat);
		space.setEnabled(stat);
		dial.setEnabled(stat);
	}
	
	private static void parseRXfreq(String rcvstr)
	{
		// Callers pass a ten-digit capture, so the substring covers all of it and each character
		// goes to one label.
		FreqDispLabel.updateFreqDisp(rcvstr.substring(0, 10).toCharArray());
	}
	
	void freqUp()
	{
		date = new Date();
		msec = date.getTime();
		// Sends one control character followed by RX. A call within 250 ms of the last accepted
		// one is dropped, and nothing is sent while remainSCom is at or above SCOMLIM.
		char[] upch = { '\037' };
		if((msec - psec) > 250)
		{
			if(Defines.remainSCom < Defines.SCOMLIM)
			{
				Defines.remainSCom = arl.writeCom(new String(upch));
				Defines.remainSCom = arl.writeCom("RX");
			}
			psec = msec;
		}
	}
	
	void freqDown()
	{
		date = new Date();
		msec = date.getTime();
		// Works like freqUp, but sends a different control character.
		char[] dwch = { '\036' };
		if((msec - psec) > 250)
		{
			if(Defines.remainSCom < Defines.SCOMLIM)
			{
				Defines.remainSCom = arl.writeCom(new String(dwch));
				Defines.remainSCom = arl.writeCom("RX");
			}
			psec = msec;
		}
	}
	
	void setFreq(String freq)
	{
        // freq arrives as a MHz string such as 0080.000000. Scope mode sends CF then AM, any other
        // mode sends RF then MD, and AT follows in both cases, whatever the value of remainSCom.
        if(Defines.isScopeMode)
        {
            Defines.remainSCom = arl.writeCom("CF"+freq);
            Defines.remainSCom = arl.writeCom("AM");
        }
        else
        {
            Defines.remainSCom = arl.writeCom("RF"+freq);
            Defines.remainSCom = arl.writeCom("MD");
        }
		Defines.remainSCom = arl.writeCom("AT");
	}
}
