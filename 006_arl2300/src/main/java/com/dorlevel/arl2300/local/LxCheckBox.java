/*
 * Check box bound to one receiver command. setup queues the command as a query, and the first
 * reply starting with that command sets the box from its third character and enables it. After
 * that, user clicks queue the command with 1 or 0 appended. sitdown clears the binding and
 * disables the box. Queue sizes returned by writeCom are stored in Defines.remainSCom.
 */
package com.dorlevel.arl2300.local;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;

public class LxCheckBox extends LCheckBox implements RcvMsg,LxSetup{
	public ARL2300 arl;
	public String comm = "";
	public boolean firstContacted = false;
	int commstart = 0, commend = 0;

	public LxCheckBox(String s,ARL2300 larl){
		this(s,larl,false);
	}
	
	public LxCheckBox(String s,ARL2300 larl,boolean stat){
		super(s);
		arl = larl;
		this.setEnabled(stat);
	}
	

	public void setup(String lcom) {
		comm = lcom;
		// The query is sent only while no reply has been seen.
		if(firstContacted==false)
			Defines.remainSCom = arl.writeCom(lcom);
	}
	
	public void setup(String lcom,int start,int end) {
		commstart = start;
		commend = end;
		this.setup(lcom);
	}
	
	public void sitdown() {
		comm = "";
		firstContacted = false;
		this.setEnabled(false);
	}
	
	public void recvmsg(String msg) {
		String lstr = msg.trim();
		if(comm.isEmpty()!=true && firstContacted==false && lstr.indexOf(comm) == 0
				&& lstr.length() > 2){
			// Example: with comm "AB", the reply "AB1" selects the box and "AB0" clears it. When
			// the state changes, setSelected fires itemStateChanged, which also queues comm plus
			// that digit.
			if(lstr.charAt(2) == '1')
				this.setSelected(true);
			else if(lstr.charAt(2) == '0')
				this.setSelected(false);
			firstContacted = true;
			this.setEnabled(true);
		}
		
	}

	@Override
	public void beEnable(boolean stat) {
		this.setEnabled(stat);
		
	}

	@Override
	public void checked() {
		if(comm.isEmpty()!=true)
			Defines.remainSCom = arl.writeCom(comm + '1');
	}

	@Override
	public void unchecked() {
		if(comm.equals("")!=true)
			Defines.remainSCom = arl.writeCom(comm + '0');
	}
	
}
