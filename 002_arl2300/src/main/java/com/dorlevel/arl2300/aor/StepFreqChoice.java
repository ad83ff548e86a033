/*
 * Turns a choice over Defines.steplist into step changes and focus state on the owning InfoPnl.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.LChoice;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;

class StepFreqChoice extends LChoice 
	implements FocusListener{
	private InfoPnl pnl;
	
	StepFreqChoice(InfoPnl lpnl){
		super(Defines.steplist);
		pnl = lpnl;
		addFocusListener (this);
	}
	
	public void itemStateChanged(ItemEvent ev){
		String str = getSelectedItem();
		pnl.setStep(str);
	}
	
	public void focusGained(FocusEvent e){
		pnl.setFocused(true);
	}
	
	public void focusLost(FocusEvent e){
		pnl.setFocused(false);
	}

}
