/*
 * Keeps a host list backed by the text file conf8600.txt. The constructor appends each non-blank,
 * trimmed line of the file to the caller's list. addWithUniqHostParam puts a new entry at the
 * front after dropping an older entry with the same first field. endDown writes the list back one
 * entry per line with CRLF endings. Entries are fields separated by spaces or tabs, and
 * addHostsToList shows only the first field of each entry as a combo item.
 */
package com.dorlevel.arl2300.local;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComboBox;

public class LComboBox extends JComboBox {
	private static String hostsFileName = "conf8600.txt";
	private ArrayList<String> al;
	private FileReader fr;
	public LComboBox(ArrayList<String> lal){
		al = lal;
		String aLine=null;
		try {
			fr = new FileReader(hostsFileName);
		} catch (FileNotFoundException ex) {
			System.err.println("Hostfile not found."); 
			// A missing file leaves the given list unchanged.
			return;
		}
		BufferedReader br = new BufferedReader(fr);
		while (true) {
			try {
				aLine = br.readLine();
			} catch (IOException e) {
				aLine = null;	// the rest of the file cannot be read
			}
			if (aLine == null) {
				// end of file
				try {
					br.close();
					fr.close();
				} catch (IOException e) {
				}
				break;
			}
		
			if(aLine.trim().length() >= 1)
				 al.add(aLine.trim());

		
		}

		
	}
	
	protected void addHostsToList(){
		
		if(al.isEmpty()) return;
		String param = null;
		Iterator<String> it = al.iterator();
		String[] adrSet;

		while(it.hasNext()){
			param = it.next();
			// Example: "host\t80 x" yields the item "host".
			adrSet = param.split("[ \t]");
			addItem(adrSet[0]);
		}

	}
	
	public void addWithUniqHostParam(String[] params){
		int i;
		String param = params[0];
		// At most six fields are joined, params[0] and indices 1 to 5, separated by tabs.
		for(i=1;i<params.length && i < 6; i++){
			param = param +"\t" + params[i];
		}
		if(al.isEmpty()==false){
			Iterator<String> it = al.iterator();
			String[] dataSet;
			String data;
			ArrayList<String> rmvSet = new ArrayList<String>();
			while(it.hasNext()){
				data = it.next();
				dataSet = data.split("[ \t]");
				if(params[0].equals(dataSet[0])){
					rmvSet.add(data);
				}
			}
			// Only the first matching entry is removed on each call.
			if(rmvSet.isEmpty()!=true)
				al.remove(rmvSet.remove(0));
		}

		// The newest entry goes first, so it is also written first by endDown.
		al.add(0, param);
	}
	
	public void endDown() {

		FileWriter fw = null;
		
		Iterator<String> it = al.iterator();
		
		try {
			fw = new FileWriter(hostsFileName);
			while(it.hasNext()){
				fw.write(it.next() + "\r\n");
			}
			fw.close();
		} catch (IOException ex) {
		} 
	}
	
	public void beEnable(boolean stat) {
		this.setEnabled(stat);

	}

}
