/*
 * Combo box of host names backed by a caller-supplied list of host lines. The constructor appends
 * the trimmed non-blank lines of the hosts file to that list, and addHostsToList fills the combo
 * from it. addWithUniqHostParam puts a new entry at the front of the list, and endDown writes the
 * list back to the same file.
 */
package com.dorlevel.arl2300.local;

import com.dorlevel.arl2300.aor.Defines;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComboBox;

public class LComboBox extends JComboBox<String> {
    private ArrayList<String> al;
    private FileReader fr;

    public LComboBox(ArrayList<String> lal) {
        al = lal;
        try {
            fr = new FileReader(Defines.hostsFileName);
        } catch(FileNotFoundException ex) {
            // Without a hosts file the list is left as passed in and the constructor ends here.
            System.err.println("Hostfile not found.");
            return;
        }
        BufferedReader br = new BufferedReader(fr);
        String line = null;
        while(true) {
            try{
                line = br.readLine();
            }catch(IOException ex) {
                line = null; // the rest of the file cannot be read
            }
            if(line == null) {
                break;
            } else {
                if(line.trim().length() < 1) continue;
                al.add(line.trim());
            }
        }
        try{
            br.close();
            fr.close();
        }catch(IOException ex) {
        }
    }

    protected void addHostsToList() {
        if(al.isEmpty()) return;
        Iterator<String> e = al.iterator();
        while(e.hasNext()) {
            String adr = e.next();
            // Only the first space- or tab-separated token of an entry, the host, is shown in the
            // combo.
            String[] adrSet = adr.split("[ \t]");
            addItem(adrSet[0]);
        }
    }

    /**
     * Joins fields[0] through at most fields[5] with tabs, so {"h","1","2"} becomes "h\t1\t2".
     * Only the first older entry with the same host is removed, and the combo items themselves are
     * not changed.
     */
    public void addWithUniqHostParam(String[] fields) {
        String param = fields[0];
        for(int i = 1; (i < fields.length) && (i < 6); i++) {
            param += "\t";
            param += fields[i];
        }
        
        if(!al.isEmpty()) {
            Iterator<String> e = al.iterator();
            ArrayList<String> rmvSet = new ArrayList<String>();
            while(e.hasNext()) {
                String data = e.next();
                String[] dataSet = data.split("[ \t]");
                if(fields[0].equals(dataSet[0])) {
                    rmvSet.add(data);
                }
            }
            if(!rmvSet.isEmpty()) {
                al.remove(rmvSet.remove(0));
            }
        }
        al.add(0, param);
    }

    public void endDown() {
        FileWriter fw = null;
        Iterator<String> e = al.iterator();
        try {
            // Overwrites the hosts file with one entry per line, each ending in CR LF, in list
            // order, so the most recently added host comes first.
            fw = new FileWriter(Defines.hostsFileName);
            while(e.hasNext()) {
                fw.write(e.next() + "\r\n");
            }
            fw.close();
        } catch(IOException exc) {
        }
    }


    public void beEnable(boolean stat) {
        this.setEnabled(stat);
    }
}
