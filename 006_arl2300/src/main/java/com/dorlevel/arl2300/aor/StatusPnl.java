/*
 * Builds a status bar with a general status field on the left, a recording status field in the
 * center, and popup menus that open on a left click. Audio config choices set Defines.nextPktLen
 * or the UDPclient start time. Decode option choices become receiver commands sent through
 * ARL2300.writeCom. Text is changed through writeStat, writeAddStat and writeRecStat.
 * makePopupMenu must run after both popup menus exist, and the constructor keeps that order.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.local.UDPclient;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/* Status Panel */

class StatusPnl extends JPanel implements ActionListener, RcvMsg {

	/**
	 * The order of these submenu titles decides which item array goes under which submenu in
	 * makePopupMenu: index 0 gets nbs, 1 nrs, 2 lss and 3 acs.
	 */
	private final String[] optMenu = {"NB", "NR", "NOTCH", "AGC"};
	private final String[] confMenu = {"UDP length", "Audio Delay time[sec]"};
	/**
	 * Each label must parse as an int, because actionPerformed turns the chosen label into
	 * Defines.nextPktLen.
	 */
	private final String[] udpl = {"200", "400", "600", "800", "1000", "1200", "1400", "1600"};
	/**
	 * Per the menu title these are seconds; the chosen label is parsed and passed to
	 * UDPclient.setStartTime.
	 */
	private final String[] btim = {"3", "4", "5", "6", "8", "10"};
	/**
	 * In each of these level arrays, an item's index becomes the digit of the command sent, so
	 * reordering the labels changes what is sent; for example nrs "HIGH" at index 3 sends "NR3".
	 */
	private final String[] nbs = {"OFF", "ON"};
	private final String[] nrs = {"OFF", "LOW", "MID", "HIGH"};
	private final String[] lss = {"OFF", "LOW", "MID", "HIGH"};
	private final String[] acs = {"FAST", "MID", "SLOW"};

	private ARL2300 arl;
	private StatusField status;
	private StatusField recStatus;
	private JPopupMenu confPopup;
	private JPopupMenu optPopup;
	/**
	 * These arrays are sized from the label arrays, so each label has exactly one slot.
	 * actionPerformed identifies a click by comparing its source against these slots.
	 */
	private JMenu[] confItem = new JMenu[confMenu.length];
	private JMenu[] optItem = new JMenu[optMenu.length];
	private JMenuItem[] udplen = new JMenuItem[udpl.length];
    private JMenuItem[] buftim = new JMenuItem[btim.length];
	private JMenuItem[] nbsel = new JMenuItem[nbs.length];
	private JMenuItem[] nrsel = new JMenuItem[nrs.length];
	private JMenuItem[] lssel = new JMenuItem[lss.length];
	private JMenuItem[] acsel = new JMenuItem[acs.length];

    public StatusPnl(final ARL2300 larl) {
        arl = larl;
        setLayout(new BorderLayout());

        JPanel left = new JPanel();
        left.setLayout(new FlowLayout(FlowLayout.LEFT));
        status = new StatusField(12);
        left.add(status);
        add(left, BorderLayout.WEST);

        JPanel center = new JPanel();
        center.setLayout(new FlowLayout(FlowLayout.CENTER));
        recStatus = new StatusField(12);
        center.add(recStatus);
        add(center, BorderLayout.CENTER);

        JPanel right = new JPanel();
        right.setLayout(new FlowLayout(FlowLayout.RIGHT));
        optPopup = new JPopupMenu();
        confPopup = new JPopupMenu();
        // This call must follow the creation of both popups, because makePopupMenu adds submenus
        // to them.
        makePopupMenu();

        JLabel option = new JLabel("DecodeOption");
        // Only a left click (BUTTON1) opens the popup, placed at the click point within the label;
        // other buttons do nothing.
        option.addMouseListener(new MouseAdapter(){
                public void mouseClicked (MouseEvent e){
                    switch (e.getButton()){
                      case MouseEvent.BUTTON1:
                           optPopup.show(e.getComponent(), e.getX(), e.getY());
                           break;
                      default:
                           break;
                    }
                }
        });
        // A blank label used as a gap before the AudioConfig label.
        right.add(new JLabel("    "));

        JLabel config = new JLabel("AudioConfig");
        config.addMouseListener(new MouseAdapter(){
                public void mouseClicked (MouseEvent e){
                    switch (e.getButton()){
                      case MouseEvent.BUTTON1:
                           confPopup.show(e.getComponent(), e.getX(), e.getY());
                           break;
                      default:
                           break;
                    }
                }
        });
        right.add(config);
        add(right, BorderLayout.EAST);
    }

    public void recvmsg(String str) {}

    public void beEnable(boolean stat) {}

    /**
     * Replaces the left status text, and an empty string is shown as a single space instead. A
     * null argument throws NullPointerException at the length check.
     */
    void writeStat(String str) {
        if ((str.length() == 0)) {
            status.setText(" ");
        }
        else {
            status.setText(str);
        }
    }

    /**
     * Appends to the current left status text, and an empty string changes nothing. For example,
     * with "Connecting" shown, writeAddStat(".") gives "Connecting.".
     */
    void writeAddStat(String str) {
        if(str.length() != 0){
            String estr = status.getText();
            status.setText(estr + str);
        }
    }

    /**
     * Follows the same empty-string rule as writeStat, applied to the center recording field.
     */
    void writeRecStat(String str) {

        if ((str.length() == 0)) {
            recStatus.setText(" ");
        }
        else {
            recStatus.setText(str);
        }
    }

    private void makePopupMenu() {
        int i;

        // Creates the two config submenus, then fills index 0 with UDP lengths and index 1 with
        // delay times. The panel itself listens to every item.
        for(i = 0; i < confMenu.length; i++){
            confItem[i] = new JMenu(confMenu[i]);
            confPopup.add(confItem[i]);
        }
        for(i = 0; i < udpl.length; i++){
            udplen[i] = new JMenuItem(udpl[i]);
            confItem[0].add(udplen[i]);
            udplen[i].addActionListener(this);
        }

        for(i = 0; i < btim.length; i++){
            buftim[i] = new JMenuItem(btim[i]);
            confItem[1].add(buftim[i]);
            buftim[i].addActionListener(this);
        }

        // Builds the four option submenus the same way, putting one level array under each in
        // optMenu order.
        for(i = 0; i < optMenu.length; i++){
            optItem[i] = new JMenu(optMenu[i]);
            optPopup.add(optItem[i]);
        }
        for(i = 0; i < nbs.length; i++){
            nbsel[i] = new JMenuItem(nbs[i]);
            optItem[0].add(nbsel[i]);
            nbsel[i].addActionListener(this);

        }
        for(i = 0; i < nrs.length; i++){
            nrsel[i] = new JMenuItem(nrs[i]);
            optItem[1].add(nrsel[i]);
            nrsel[i].addActionListener(this);
        }
        for(i = 0; i < lss.length; i++){
            lssel[i] = new JMenuItem(lss[i]);
            optItem[2].add(lssel[i]);
            lssel[i].addActionListener(this);
        }
        for(i = 0; i < acs.length; i++){
            acsel[i] = new JMenuItem(acs[i]);
            optItem[3].add(acsel[i]);
            acsel[i].addActionListener(this);
        }
    }

    /**
     * Checks each item array in turn and returns at the first match. UDP length and delay choices
     * act even when no receiver is connected. The four option groups send a command only while
     * Defines.isConnected is true; otherwise the click does nothing.
     */
    public void actionPerformed(ActionEvent e) {
        boolean found = false;
        int i;

        // The cast holds because this listener is registered only on the JMenuItems built in
        // makePopupMenu.
        JMenuItem src = (JMenuItem)e.getSource();
        for(i = 0; i < udplen.length; i++){
            if(src.equals(udplen[i])){
                try {
                     // For example, choosing "1400" sets nextPktLen to 1400; a label that fails to
                     // parse falls back to 800.
                     Defines.nextPktLen = Integer.parseInt(udpl[i]);
                }
                catch (NumberFormatException ex) {
                     Defines.nextPktLen = 800;
                }
                found = true;
                break;
            }
        }
        if(found) return;

        for(i = 0; i < buftim.length; i++){
            if(src.equals(buftim[i])){
                // For example, choosing "5" passes 5 to UDPclient.setStartTime.
                UDPclient.setStartTime(Integer.parseInt(btim[i]));
                found = true;
                break;
            }
        }
        if(found) return;

        if(Defines.isConnected){
            for(i = 0; i < nbsel.length; i++){
                if(src.equals(nbsel[i])){
                    // Sends "NB" plus the item's index, so OFF sends "NB0" and ON sends "NB1".
                    // Whatever writeCom returns is stored in Defines.remainSCom.
                    Defines.remainSCom = arl.writeCom("NB" + i);
                    found = true;
                    break;
                }
            }
            if(found) return;
            for(i = 0; i < nrsel.length; i++){
                if(src.equals(nrsel[i])){
                    Defines.remainSCom = arl.writeCom("NR" + i);
                    found = true;
                    break;
                }
            }
            if(found) return;
            for(i = 0; i < lssel.length; i++){
                if(src.equals(lssel[i])){
                    // The NOTCH submenu sends commands prefixed "LS"; for example, MID gives
                    // "LS2".
                    Defines.remainSCom = arl.writeCom("LS" + i);
                    found = true;
                    break;
                }
            }
            if(found) return;
            for(i = 0; i < acsel.length; i++){
                if(src.equals(acsel[i])){
                    // AGC choices FAST, MID and SLOW send "AC0", "AC1" and "AC2".
                    Defines.remainSCom = arl.writeCom("AC" + i);
                    found = true;
                    break;
                }
            }
        }
    }
}
