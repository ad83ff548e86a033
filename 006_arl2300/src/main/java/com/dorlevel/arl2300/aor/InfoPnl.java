/*
 * Frequency entry row with an MHz button, a step choice, a BUSY indicator and a signal meter.
 * recvmsg sends level lines to the meter, busy-related lines to the indicator and ST tokens to the
 * step choice. mhzClicked and setStep send commands through ARL2300.writeCom.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.FlowLayout;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class InfoPnl extends JPanel implements RcvMsg
{
	private ARL2300 arl;
    private StepFreqChoice stepfreq;
	private JLabel busyInd;
	private JProgressBar smeter;
	private FreqTextField freqTextField;
	private MHZbtn mhzbtn;
	private boolean isFocused;
	/**
	 * One flag each for the LM, B and A line families; BUSY lights only when all three are true,
	 * and all three start false.
	 */
	private boolean[] isBusy = new boolean[3];
	private Pattern pat;

	InfoPnl(ARL2300 larl)
	{
		arl = larl;
		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		
		JPanel freqPnl = new JPanel();
		freqTextField = new FreqTextField(this, 8);
		freqTextField.setFont(new java.awt.Font("SanSerif", java.awt.Font.BOLD, 18));
		mhzbtn = new MHZbtn(this);
		stepfreq = new StepFreqChoice(this);
		freqPnl.add(new JLabel("Frequency "));
		freqPnl.add(freqTextField);
		freqPnl.add(mhzbtn);
		freqPnl.add(new JLabel("STEP[kHz]"));
		freqPnl.add(stepfreq);
		busyInd = new JLabel("BUSY");
		busyInd.setEnabled(false);
		freqPnl.add(busyInd);
		// The meter runs from 0 to 127; smupdate halves the received level before setting it.
		smeter = new JProgressBar(0, 127);
		int s=0;
		smeter.setValue(s);
		smeter.setString(String.valueOf(s));
		smeter.setStringPainted(true);
		freqPnl.add(smeter);
		
		add(freqPnl);
		
		isFocused = false;
		
		// The line is only checked at its start, through lookingAt, so lines beginning LM, DB or
		// DA reach busyIndCtrl.
		pat = Pattern.compile("^(LM)|(DB)|(DA)");
	}
	
    @Override
	public void recvmsg(String msg)
	{
		Matcher mat = pat.matcher(msg);
		if(msg.matches("^LM.[012]\\d\\d"))
			smupdate(msg);
		if(mat.lookingAt())
			busyIndCtrl(msg);
		StringTokenizer st = new StringTokenizer(msg);
		while(st.hasMoreTokens())
		{
			String sts = st.nextToken();
			// Step tokens are ignored while isFocused is set through setFocused.
			if(sts.matches("^ST\\d\\d\\d\\d\\d\\d\\+?") && !isFocused)
				parseFreqStep(sts);
		}
	}
	
    @Override
	public void beEnable(boolean stat)
	{
        stepfreq.setEnabled(stat);
		freqTextField.setEnabled(stat);
		mhzbtn.setEnabled(stat);
	}
	
	void mhzClicked()
	{
		// The text is sent as typed, with CF in scope mode and RF otherwise, and the field is then
		// cleared; an empty field sends nothing.
		if(!freqTextField.getText().isEmpty())
		{
            if(Defines.isScopeMode)
                Defines.remainSCom = arl.writeCom("CF"+freqTextField.getText());
            else
                Defines.remainSCom = arl.writeCom("RF"+freqTextField.getText());
			freqTextField.setText("");
		}
	}
	
	void setStep(String step)
	{
		Defines.remainSCom = arl.writeCom("ST"+step);
	}
	
	void smupdate(String rcvstr)
	{
		Integer lvl = 0;
		try
		{
			// Example: "LM 120" gives lvl 120, a bar value of 60 and the label 120; digits that
			// fail to parse leave the value at 0.
			lvl = Integer.parseInt(rcvstr.substring(3, 6));
		}
		catch(NumberFormatException e) { }
		smeter.setValue(lvl/2);
		smeter.setString(String.valueOf(lvl));
	}
	
	void busyIndCtrl(String rcvstr)
	{
		if(rcvstr.indexOf("LM") == 0)
		{
			// A '%' at position 2 clears the LM flag; any other character sets it.
			if(rcvstr.charAt(2) == '%')
				isBusy[0] = false;
			else
				isBusy[0] = true;
		}
		else if(	rcvstr.indexOf("DB") == 0 || 
					rcvstr.indexOf("SB") == 0 || 
					rcvstr.indexOf("XB") == 0)
		{
			int val = Integer.parseInt(rcvstr.substring(3, 6));
			// For B and A lines, the flag clears only when the value is 1 to 255 and position 2 is
			// a space.
			if(val > 0 && val < 256)
			{
				if(rcvstr.charAt(2) == ' ')
					isBusy[1] = false;
				else
					isBusy[1] = true;
			}
			else
				isBusy[1] = true;
		}
		else if(	rcvstr.indexOf("DA") == 0 || 
					rcvstr.indexOf("SA") == 0 || 
					rcvstr.indexOf("XA") == 0)
		{
			int val = Integer.parseInt(rcvstr.substring(3, 6));
			if(val > 0 && val < 256)
			{
				if(rcvstr.charAt(2) == ' ')
					isBusy[2] = false;
				else
					isBusy[2] = true;
			}
			else
				isBusy[2] = true;
		}
		busyInd.setEnabled(isBusy[0]&isBusy[1]&isBusy[2]);
	}
	
	void parseFreqStep(String rcvstr)
	{
		// Example: ST012500 gives 12.5 kHz. The choice's own listener is removed around select, so
		// this programmatic change does not reach it.
		Double step = Double.parseDouble(rcvstr.substring(2, 8))/1000;
		stepfreq.removeItemListener(stepfreq);
		stepfreq.select(stepFreqSelect(step));
		stepfreq.addItemListener(stepfreq);
	}
	
	String stepFreqSelect(Double step)
	{
		String[] steplist = StepFreqChoice.steplist;
		for(int i=0; i<steplist.length; i++)
		{
			// Matching uses Double.toString, so 10 must be listed as "10.0". Failing an exact
			// match, the first entry in list order that is larger than step is chosen.
			if(steplist[i].equals(step.toString()))
				return steplist[i];
		}
		for(int i=0; i<steplist.length; i++)
		{
			if(step < Double.parseDouble(steplist[i]))
				return steplist[i];
		}
		// When no entry is larger, the receiver is sent ST10.0 and "10.0" is selected.
		Defines.remainSCom = arl.writeCom("ST10.0");
		return "10.0";
	}	
	
	void setFocused(boolean stat)
	{
		isFocused = stat;
	}
}
