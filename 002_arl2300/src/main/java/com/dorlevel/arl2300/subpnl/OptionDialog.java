/*
 * Modal dialog that reads the receiver's option settings into its controls and then sends each
 * change back as a short command. Opening through beEnable(true) starts two threads. One sends
 * each query in commands 333 ms apart while the controls in compl are disabled. The other polls
 * the sliders and turns changes into RG, IS and VT commands. Replies come through recvmsg, which
 * matches them against rxRegex and sets the controls; the VR reply reattaches the choice and
 * spinner listeners and sets firstContacted, after which replies are ignored. beEnable(false)
 * clears isActive, which ends the polling loop, and resets firstContacted so the next opening
 * reads the settings again.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.LCheckBox;
import com.dorlevel.arl2300.local.LSlider;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.TitledBorder;

public class OptionDialog extends JDialog implements RcvMsg{

    ARL2300  arl;
    // reply patterns, indexed like commands
    private final Pattern [] rxRegex = new Pattern[]{
        Pattern.compile("^CN([0-59]\\d)"),
        Pattern.compile("^DS(\\d\\d\\d)"),
        Pattern.compile("^VQ([01])"),
        Pattern.compile("^VT([012]\\d\\d)"),
        Pattern.compile("^VL([0-7])"),
        Pattern.compile("^NR([0-3])"),
        Pattern.compile("^LS([0-3])"),
        Pattern.compile("^NB([01])"),
        Pattern.compile("^AF([01])"),
        Pattern.compile("^HN([01])"),
        Pattern.compile("^AC([0-3])"),
        Pattern.compile("^RG([01]\\d\\d)"),
        Pattern.compile("^IS([-+][01]\\d[05])"),
        Pattern.compile("^VR C(.*)"),
    };

    /**
     * statInquiry sends these without arguments as queries, in this order, so VR is the last one
     * sent. The array length is also the progress bar maximum.
     */
    final String []  commands =
    {
        "CN", "DS", "VQ", "VT", "VL", "NR", "LS", "NB", "AF", "HN", "AC", "RG", "IS", "VR",
    };

    /**
     * Goes through beEnable(false), the same path as the title-bar close, so polling stops and the
     * listeners detach.
     */
    private LButton exitBtn = new LButton("Exit", "com/dorlevel/arl2300/img/exit.png"){
        public void clicked(ActionEvent ev){
            beEnable(false);
        }
    };

    /**
     * recvmsg case 2 sets the same four controls from a VQ reply but sends nothing back.
     */
    private LCheckBox vsqlChk = new LCheckBox("VoiceSQL"){
        public void checked(){
            vsqlDelay.setEnabled(true);
            vsqlDlyLbl.setEnabled(true);
            vsqlLvl.setEnabled(true);
            vsqlLvlLbl.setEnabled(true);
            writeCom("VQ1");
        }
        public void unchecked(){
            vsqlDelay.setEnabled(false);
            vsqlDlyLbl.setEnabled(false);
            vsqlLvl.setEnabled(false);
            vsqlLvlLbl.setEnabled(false);
            writeCom("VQ0");
        }
    };

    /**
     * Polled by sliderPolling and sent as VT with three digits, so a value of 5 gives "VT005".
     */
    LSlider vsqlDelay = new LSlider();
    JLabel vsqlDlyLbl = new JLabel("Delay[sec]");
    VoiceSQLLevelSpinner vsqlLvl = new VoiceSQLLevelSpinner(this);
    JLabel vsqlLvlLbl = new JLabel("Level[0-7]");

    private LCheckBox nbChk = new LCheckBox("NB"){
        public void checked(){
            writeCom("NB1");
        }
        public void unchecked(){
            writeCom("NB0");
        }
    };
    private LCheckBox afcChk = new LCheckBox("AFC"){
        public void checked(){
            writeCom("AF1");
        }
        public void unchecked(){
            writeCom("AF0");
        }
    };
    private LCheckBox presel = new LCheckBox("40k-25MHz preselection filter"){
        public void checked(){
            writeCom("HN1");
        }
        public void unchecked(){
            writeCom("HN0");
        }
    };

    private NotchChoice notch = new NotchChoice(this);
    private CTCSSchoice ctcss = new CTCSSchoice(this);
    private DCSchoice dcs = new DCSchoice(this);
    private AGCchoice agc = new AGCchoice(this);
    private NRchoice nr = new NRchoice(this);

    /**
     * The panel title gives the IF shift unit as 10 Hz. The range is -120 to 120, so three digits
     * plus a sign always suffice for the IS command.
     */
    LSlider ifshift = new LSlider(-120, 120, 0, 60);
    /**
     * Stays disabled unless an AGC reply of 3 arrives, but sliderPolling still reads it.
     */
    LSlider rfgain = new LSlider(0, 110, 110);

    JDialog self;
    
    /**
     * True while the dialog is open; it keeps the polling loop running and lets recvmsg accept
     * replies.
     */
    boolean isActive = false;
    /**
     * The pre fields hold the last slider value acted on and the cur fields hold the value read on
     * the current poll; a command goes out only when the two differ. preRfg starts at 110, the
     * same number given to rfgain's constructor.
     */
    int preRfg = 110;
    int curRfg;
    int preIfs;
    int curIfs;
    int preVdl;
    int curVdl;
    JLabel verLbl = new JLabel(" ");
    /**
     * Set when the VR reply is handled. From then on recvmsg ignores replies and statInquiry only
     * reattaches listeners.
     */
    boolean firstContacted = false;

    /**
     * Advanced by one per query sent, reaching commands.length after the last one.
     */
    JProgressBar prgBar = new JProgressBar(0, commands.length);
    
    /**
     * Disabled while the queries are sent. rfgain, vsqlDelay and vsqlLvl are not in it; their
     * enabled state is set by the AGC and VoiceSQL handlers instead.
     */
    ArrayList<Component> compl;

    public OptionDialog(ARL2300 larl){
        super(larl, "Receiver options - ARL2300", true);

        arl = larl;
        self = this;
        setSize(800, 270);
        setResizable(false);

        // The window listener below routes the title-bar close to beEnable(false) in place of the
        // default hide, so the same shutdown steps run.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowListener(){
                    public void windowOpened(WindowEvent e) {
                    }
                    public void windowClosing(WindowEvent e) {
                        beEnable(false);
                    }
                    public void windowClosed(WindowEvent e) {
                    }
                    public void windowIconified(WindowEvent e) {
                    }
                    public void windowDeiconified(WindowEvent e) {
                    }
                    public void windowActivated(WindowEvent e) {
                    }
                    public void windowDeactivated(WindowEvent e) {
                    }
        });

        JPanel dpnl = new JPanel();
        dpnl.setLayout(new BoxLayout(dpnl, BoxLayout.Y_AXIS));

        makeNorthPnl(dpnl);
        makeCenterPnl(dpnl);
        makeSouthPnl(dpnl);

        add(dpnl);

        Component [] comp =
        {
            exitBtn, vsqlChk, nbChk, afcChk, presel,
            notch, ctcss, dcs,
            agc, nr, ifshift
        };
        compl = new ArrayList<Component>(comp.length);
        for(int i=0; i < comp.length; i++)
            compl.add(comp[i]);
    }

    private void makeNorthPnl(JPanel lpnl)
    {
        JPanel tpnl = new JPanel();
        tpnl.setLayout(new BoxLayout(tpnl, BoxLayout.X_AXIS));

        JPanel pnl0 = new JPanel();
        pnl0.setLayout(new BoxLayout(pnl0, BoxLayout.X_AXIS));
        pnl0.setBorder(new TitledBorder("Tone/Code SQL"));

        JPanel pnl00 = new JPanel();
        pnl00.setBorder(new TitledBorder("CTCSS"));
        pnl00.setToolTipText("Tone squelch");
        pnl00.add(ctcss);
        pnl0.add(pnl00);
        
        JPanel pnl01 = new JPanel();
        pnl01.setBorder(new TitledBorder("DCS"));
        pnl01.setToolTipText("Digital code squelch");
        pnl01.add(dcs);
        pnl0.add(pnl01);

        tpnl.add(pnl0);

        JPanel pnl1 = new JPanel();
        pnl1.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
        pnl1.setBorder(new TitledBorder("Voice SQL"));
        pnl1.add(vsqlChk);
        JPanel pnl12 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pnl12.add(vsqlLvlLbl);
        pnl12.add(vsqlLvl);
        vsqlLvl.setEnabled(false);
        vsqlLvlLbl.setEnabled(false);
        pnl1.add(pnl12);
        JPanel pnl11 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pnl11.add(vsqlDlyLbl);
        pnl11.add(vsqlDelay);
        vsqlDelay.setEnabled(false);
        vsqlDlyLbl.setEnabled(false);
        pnl1.add(pnl11);        
        tpnl.add(pnl1);

        lpnl.add(tpnl);
    }

    private void makeCenterPnl(JPanel lpnl)
    {
        JPanel tpnl = new JPanel();
        tpnl.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
        JPanel pnl20 = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
        pnl20.setBorder(new TitledBorder("NR"));
        pnl20.add(nr);
        tpnl.add(pnl20);
        JPanel pnl21 = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
        pnl21.setBorder(new TitledBorder("Notch"));
        pnl21.add(notch);
        tpnl.add(pnl21);
        tpnl.add(nbChk);
        tpnl.add(afcChk);
        tpnl.add(presel);
        lpnl.add(tpnl);
    }

    private void makeSouthPnl(JPanel lpnl)
    {
        JPanel upnl = new JPanel(new BorderLayout(0, 0));
        JPanel tpnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
        JPanel spnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
        spnl.setBorder(new TitledBorder("Gain control"));
        JPanel pnl30 = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 10));
        pnl30.setBorder(new TitledBorder("AGC"));
        pnl30.add(agc);
        spnl.add(pnl30);
        JPanel pnl31 = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
        pnl31.setBorder(new TitledBorder("RF gain"));
        rfgain.setEnabled(false);
        pnl31.add(rfgain);
        spnl.add(pnl31);
        tpnl.add(spnl);

        JPanel pnl32 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 12));
        pnl32.setBorder(new TitledBorder("IF shift[x10Hz]"));
        pnl32.add(ifshift);
        tpnl.add(pnl32);
        
        JPanel rpnl = new JPanel();
        rpnl.setLayout(new BoxLayout(rpnl, BoxLayout.Y_AXIS));
        rpnl.add(new JLabel("Receiver version"));
        rpnl.add(verLbl);
        rpnl.add(new JLabel(" "));
        rpnl.add(exitBtn);
        
        tpnl.add(rpnl);
        upnl.add(tpnl, BorderLayout.CENTER);
        upnl.add(prgBar, BorderLayout.SOUTH);
        lpnl.add(upnl);
    }
    
    /**
     * Registers or unregisters each choice, and the level spinner, as its own listener. They stay
     * unregistered while replies set their values, so those selections are not handled by the
     * controls as user changes.
     */
    void ctrlListener(boolean stat)
    {
        if(stat){
            ctcss.addItemListener(ctcss);
            dcs.addItemListener(dcs);
            nr.addItemListener(nr);
            notch.addItemListener(notch);
            agc.addItemListener(agc);
            vsqlLvl.addChangeListener(vsqlLvl);
        }
        else{
            ctcss.removeItemListener(ctcss);
            dcs.removeItemListener(dcs);
            nr.removeItemListener(nr);
            notch.removeItemListener(notch);
            agc.removeItemListener(agc);
            vsqlLvl.removeChangeListener(vsqlLvl);
        }
    }

    /**
     * The thread checks isActive only before each 333 ms sleep, so it can make one last read and
     * send after the dialog closes.
     */
    private void sliderPolling()
    {
        Thread th = new Thread(){
                public void run(){
                    while(isActive){
                        try{
                            Thread.sleep(333);
                        }catch (InterruptedException e) {}
                        curRfg = rfgain.getValue();
                        curIfs = ifshift.getValue();
                        curVdl = vsqlDelay.getValue();
                        if(preRfg != curRfg){
                            // Pads to three digits with leading zeros, so 85 gives "RG085".
                            writeCom(String.format("RG%03d", curRfg));
                            preRfg = curRfg;
                        }
                        if(preIfs != curIfs){
                            // Integer division truncates toward zero, so the value becomes a
                            // multiple of 5: -37 gives -35 and "IS-035", and 62 gives 60 and
                            // "IS+060". preIfs keeps the value before rounding, so moving from 62
                            // to 63 sends IS+060 again.
                            int ccurIfs = curIfs/5*5;
                            StringBuilder arg = new StringBuilder("");
                            if(ccurIfs < 0)
                                arg.append(String.format("-%03d", Math.abs(ccurIfs)));
                            else
                                arg.append(String.format("+%03d", ccurIfs));
                            writeCom("IS"+arg);
                            preIfs = curIfs;
                        }
                        if(preVdl != curVdl){
                            writeCom(String.format("VT%03d", curVdl));
                            preVdl = curVdl;
                        }
                    }
                }
        };
        th.start();
    }

    /**
     * When firstContacted is already set, only the listeners are reattached. Otherwise a thread
     * sends each query 333 ms apart, with compl disabled and the progress bar shown until the last
     * one has been written. The replies are handled separately in recvmsg.
     */
    void statInquiry()
    {
        if(firstContacted) {
            ctrlListener(true);
            return;
        }
        
        Thread th = new Thread(){
                public void run(){
                    compEnabled(false);
                    prgBar.setVisible(true);
                    int i;
                    for(i=0; i < commands.length; i++){
                        try{
                            Thread.sleep(333);
                        }catch (InterruptedException e) {}
                        writeCom(commands[i]);
                        prgBar.setValue(i+1);
                    }
                    prgBar.setVisible(false);
                    compEnabled(true);
                }
        };
        th.start();
    }

    /**
     * Changes only the controls collected in compl in the constructor.
     */
    void compEnabled(boolean stat)
    {
        for(int i=0; i < compl.size(); i++)
            compl.get(i).setEnabled(stat);
    }

    /**
     * Every command from this dialog passes through here; the value returned by arl.writeCom is
     * stored in Defines.remainSCom.
     */
    void writeCom(String command)
    {
        Defines.remainSCom = arl.writeCom(command);
    }
    
    /**
     * Each pattern is tried with lookingAt, which needs a match only at the start of msg, so
     * trailing text is ignored. The captured value then updates the control for that setting.
     */
    public void recvmsg(String msg)
    {
        if(firstContacted || !isActive) return;	// settings are read while the dialog is open
        
        for(int i=0; i < rxRegex.length; i++){
            Matcher rxMat = rxRegex[i].matcher(msg);
            if(rxMat.lookingAt()){
                switch(i)
                {
                    case 0:
                        int cvl = Integer.parseInt(rxMat.group(1));
                        // A CTCSS value of 99 selects the "ALL" entry; any other number is passed
                        // to select as it is.
                        if(cvl == 99)
                            ctcss.select("ALL");
                        else
                            ctcss.select(cvl);
                        break;
                    case 1:
                        int dvl = Integer.parseInt(rxMat.group(1));
                        // A DCS value of 999 selects "ALL" in the same way.
                        if(dvl == 999)
                            dcs.select("ALL");
                        else
                            dcs.select(dvl);
                    break;
                    case 2:
                        boolean isVsql = rxMat.group(1).equals("1");
                        vsqlChk.setSelected(isVsql);
                        vsqlDelay.setEnabled(isVsql);
                        vsqlDlyLbl.setEnabled(isVsql);
                        vsqlLvl.setEnabled(isVsql);
                        vsqlLvlLbl.setEnabled(isVsql);
                        break;
                    case 3:
                        vsqlDelay.setValue(Integer.parseInt(rxMat.group(1)));
                        break;
                    case 4:
                        vsqlLvl.setValue(Integer.parseInt(rxMat.group(1)));
                        break;
                    case 5:
                        nr.select(Integer.parseInt(rxMat.group(1)));
                        break;
                    case 6:
                        notch.select(Integer.parseInt(rxMat.group(1)));
                        break;
                    case 7:
                        nbChk.setSelected(rxMat.group(1).equals("1"));
                        break;
                    case 8:
                        afcChk.setSelected(rxMat.group(1).equals("1"));
                        break;
                    case 9:
                        presel.setSelected(rxMat.group(1).equals("1"));
                        break;
                    case 10:
                        int arg = Integer.parseInt(rxMat.group(1));
                        // AGC setting 3 is the only one that enables manual RF gain; any other
                        // value disables the slider again.
                        if(arg == 3)
                            rfgain.setEnabled(true);
                        else
                            rfgain.setEnabled(false);
                        agc.select(arg);
                        break;
                    case 11:
                        rfgain.setValue(Integer.parseInt(rxMat.group(1)));
                        break;
                    case 12:
                        ifshift.setValue(Integer.parseInt(rxMat.group(1)));
                        break;
                    // The listeners are reattached only at this reply, so any choices set from
                    // earlier replies were set while detached. Setting firstContacted stops later
                    // replies from changing the controls.
                    case 13:
                        verLbl.setText(rxMat.group(1).trim());
                        ctrlListener(true);

                        firstContacted = true;
                        break;
                }
            }
        }
    }

    /**
     * Both threads are started before setVisible, because setVisible(true) on this modal dialog
     * blocks until the dialog is hidden. Closing clears isActive first, so the polling loop and
     * recvmsg stop.
     */
    public void beEnable(boolean stat)
    {
        if(stat){
            isActive = true;
            statInquiry();
            sliderPolling();
            // Placed 10 pixels right of and 500 pixels below the main window's corner.
            setLocation(arl.getX()+10, arl.getY()+500);
            self.setVisible(true);
        }else{
            isActive = false;
            ctrlListener(false);
            self.setVisible(false);
            firstContacted = false;
        }
    }
}
