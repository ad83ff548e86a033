/*
 * Shows a window that records IQ data by running the external program ./ariq_rcv, and lists the
 * recorded files kept under iq/. frmEnable(true) runs the firmware script, prepares iq/ and checks
 * that ariq_rcv exists, all on a background thread, before showing the window. The REC and STOP
 * buttons both call iqrec, which flips isRecording. A start launches the process and keeps its
 * pid. A stop sends kill to that pid and, after a delay, renames the output file iqdatIQ.bin into
 * iq/ under a name built from the time and the last receiver frequency that recvmsg parsed.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class IQFrm extends JFrame implements RcvMsg,RcvCom {

    ARL2300 arl;    
    IQFrm self;
    IQPnl pnl;
    final int x_width = 530;
    final int y_height = 300;
    
    /**
     * Relative path, so ariq_rcv is looked up in the process's working directory, as are iqwr2.sh,
     * iq/ and iqdatIQ.bin.
     */
    File ariqcom = new File("./ariq_rcv");
    /**
     * Handle and pid of the running ariq_rcv. startAriq sets them and stopAriq uses them. They are
     * never cleared after the process ends.
     */
    Process pc;
    long p_pid;
    
    /**
     * True from a REC click until the matching STOP. It is flipped at once on the calling thread,
     * while the delayed button updates run later on worker threads.
     */
    boolean isRecording = false;
    JPanel tpnl,bpnl;
    Point frmPos;
    
    /**
     * REC and STOP share one handler because iqrec decides from isRecording whether to start or
     * stop.
     */
    LButton recbtn = new LButton("REC","com/dorlevel/arl2300/img/rec0.png") {

        @Override
        public void clicked(ActionEvent ev) {
            iqrec();
        }

    };
    
    LButton stopbtn = new LButton("STOP","com/dorlevel/arl2300/img/stop.png") {

        @Override
        public void clicked(ActionEvent ev) {
            iqrec();
        }

    };
    
    LButton delbtn = new LButton("DEL","com/dorlevel/arl2300/img/delete.png") {

        @Override
        public void clicked(ActionEvent ev) {

            int r;
            File ff;
            
            // Row indexes match fileLst indexes because refreshList inserts rows in fileLst order,
            // so a selected row names its file directly.
            r = filetbl.getSelectedRow();
            if( r >= 0 ){
                ff = new File("iq/"+fileLst[r]);
                ff.delete();
                refreshList();
            }
        }
    };    
    
    LButton refreshbtn = new LButton("","com/dorlevel/arl2300/img/refresh.png") {

        @Override
        public void clicked(ActionEvent ev) {
            refreshList();
        }

    };
    
    DefaultTableModel dtm;
    JTable filetbl;
    JScrollPane sp;
    
    File iqfile;
    /**
     * Column titles. The size column is whole mebibytes, worked out in refreshList.
     */
    String colName[] = {"File","Size[MB]","Date"};
    /**
     * One blank placeholder row; the first refreshList call removes it.
     */
    String[][] iqfiles = {
                        {"","",""}
    };
    String fileLst[];
    
    /**
     * Starts as a zero frequency so a recording made before any receiver message is still named,
     * for example iq<12 digits>_0000.000000MHz.bin.
     */
    String rcvFreqStr = "0000.000000",destFileName;
    
    JLabel statLbl = new JLabel();
    
    public IQFrm(IQPnl lpnl, ARL2300 larl) {

        super("IQ Control");

        self = this;
        arl = larl;
        pnl = lpnl;

        self.setResizable(false);
        self.addWindowListener(new WindowListener(){
            public void windowOpened(WindowEvent e) {}
            // Closing the window stops any recording in progress and clears the panel's checkbox.
            public void windowClosing(WindowEvent e) {
                killAriq();
                pnl.doUncheck();
            }
            public void windowClosed(WindowEvent e) {}
            public void windowIconified(WindowEvent e) {}
            public void windowDeiconified(WindowEvent e) {
                self.validate();
            }
            public void windowActivated(WindowEvent e) {
                self.validate();
            }
            public void windowDeactivated(WindowEvent e) {
                self.validate();
            }
        });

        tpnl = new JPanel();

        tpnl.setLayout(new FlowLayout(FlowLayout.CENTER));

        tpnl.add(recbtn);
        tpnl.add(stopbtn);
        // STOP starts disabled because nothing is recording yet; iqrec enables it later.
        stopbtn.setEnabled(false);
        tpnl.add(delbtn);        
        tpnl.add(refreshbtn);        
        
        makeIqFileTbl();
        sp = new JScrollPane(filetbl);
        
        bpnl = new JPanel();
        bpnl.setLayout(new FlowLayout(FlowLayout.LEFT));
        bpnl.add(statLbl);
        
        this.add(tpnl,BorderLayout.NORTH);
        this.add(sp,BorderLayout.CENTER);
        this.add(bpnl,BorderLayout.SOUTH);
        
        this.setSize(x_width, y_height);
        this.setVisible(false);
        
        intcom.add(this);
    }

    void makeIqFileTbl() {

        TableColumn col;
        
        // Cells are read-only; the table serves only as a file picker for DEL.
        dtm = new DefaultTableModel(iqfiles,colName){
            public boolean isCellEditable(int row,int col) {
                return false;
            }
        };

        filetbl = new JTable(dtm);
        filetbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        filetbl.setColumnSelectionAllowed(false);
        filetbl.addMouseListener(new MouseListener(){
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount() == 1){
                    
                }else if(e.getClickCount() == 2){
                    filetbl.clearSelection();
                }
            }
            public void mousePressed(MouseEvent e) {}
            public void mouseReleased(MouseEvent e) {}
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
        });
        
        col = null;
        col = filetbl.getColumnModel().getColumn(0);
        col.setPreferredWidth(250);
        
        col = filetbl.getColumnModel().getColumn(1);
        col.setPreferredWidth(80);
        
        col = filetbl.getColumnModel().getColumn(2);
        col.setPreferredWidth(200);
    }
    
    void frmEnable(boolean stat) {

        if(stat){

            // The checks run scripts and touch the file system, so they run off the calling
            // thread. Each failure shows an error, unchecks the panel, and leaves the window
            // hidden.
            Thread th = new Thread(){
                public void run() {
                    
                    int res;
                    
                    res = firmwareCheck();
                    if(res != 0){
                        arl.openErrWindow("Cannot download IQ firmware.","IQ System Information");
                        pnl.doUncheck();
                        return;
                    }
                    
                    res = makeIQdirectory();
                    if(res != 0){
                        arl.openErrWindow("Cannot create sub directory.","IQ System Information");
                        pnl.doUncheck();
                        return;
                    }

                    if(!ariqcom.exists()){
                        
                        arl.openErrWindow("Cannot find \"ariq_rcv\" program.","IQ System Information");
                        pnl.doUncheck();
                        return;
                    }

                    // Each time the window is shown it is placed at the main window's east edge,
                    // one window-height below its north edge. The position saved when hiding is
                    // not reused here.
                    frmPos = new Point(arl.getWindowEast(),arl.getWindowNorth() + y_height);
                    self.setLocation(frmPos);
                    self.setVisible(stat);
                    refreshList();
                }
            };        
            th.start();
        }else {
            // Hiding keeps the current position in frmPos before the window goes invisible.
            frmPos = self.getLocation();
            self.setVisible(stat);
        }
    }
    
    /**
     * Rebuilds the table from the sorted names in iq/. Every old row is removed first, then one
     * row per file is inserted in name order.
     */
    void refreshList() {
        
        File ifile = new File("iq/");
        
        fileLst = ifile.list();
        Arrays.sort(fileLst);
        
        if(fileLst.length < 1){
            for(int i = dtm.getRowCount(); i > 0;--i){
                dtm.removeRow(0);
            }
        }else {
            int rows = dtm.getRowCount();
            for(int i = 0; i < rows;++i){
                dtm.removeRow(0);
            }
            
            String sizeLst[] = new String[fileLst.length];
            String timeLst[] = new String[fileLst.length];
            File f;
            
            for(int i = 0; i < fileLst.length;++i){
                f = new File("iq/"+fileLst[i]);
                // Integer division by 1048576 (2^20) rounds down, so a 3,000,000-byte file shows 2
                // and anything under 1 MiB shows 0.
                sizeLst[i] = String.valueOf(f.length()/(1048576));
                timeLst[i] = new Date(f.lastModified()).toString();
                dtm.insertRow(i,new String[]{fileLst[i],sizeLst[i],timeLst[i]});
            }
        }
        
        filetbl.clearSelection();
    }
    
    /**
     * Toggles recording. Every button is disabled during each change, and a timed worker thread
     * re-enables them, so a second click cannot land mid-change.
     */
    void iqrec() {

        if(isRecording){
            
            recbtn.setEnabled(false);
            stopbtn.setEnabled(false);
            delbtn.setEnabled(false);
            refreshbtn.setEnabled(false);
            
            Thread th = new Thread(){
                public void run() {
                    stopAriq();
                }
            };
            th.start();
            
            Thread th1 = new Thread(){
                public void run() {
                    try {
                        // The wait gives ariq_rcv time to exit and finish writing iqdatIQ.bin
                        // before it is moved.
                        Thread.sleep(3500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    // Moves the program's fixed output file into iq/ under the name chosen when
                    // recording started.
                    File ifilN = new File("iqdatIQ.bin");
                    File ofilN = new File("iq/"+destFileName);
                    ifilN.renameTo(ofilN);
                    
                    refreshList();
                    statLbl.setText("IQ ready");

                    recbtn.setEnabled(true);
                    stopbtn.setEnabled(false);
                    delbtn.setEnabled(true);
                    refreshbtn.setEnabled(true);
                }
            };
            th1.start();
   
            isRecording = false;
        }else {
            recbtn.setEnabled(false);
            stopbtn.setEnabled(false);
            delbtn.setEnabled(false);
            refreshbtn.setEnabled(false);
            
            // The name is "iq", a yyMMddHHmmss_ stamp, the frequency string, then "MHz.bin". It is
            // fixed at start, so it carries the frequency in effect then.
            destFileName = "iq"+getCalendarInfo() + rcvFreqStr+"MHz.bin";
            System.out.println("Renamed: "+destFileName);
            
            Thread th = new Thread(){
                public void run() {
                    startAriq();
                }
            };
            th.start();
            
            Thread th1 = new Thread(){
                public void run() {
                    try {
                        // STOP becomes usable only after three seconds, giving ariq_rcv time to
                        // start. REC stays disabled until the stop sequence re-enables it.
                        Thread.sleep(3000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    recbtn.setEnabled(false);
                    stopbtn.setEnabled(true);
                    delbtn.setEnabled(false);
                    refreshbtn.setEnabled(true);
                }
            };
            th1.start();
            
            isRecording = true;
            
            statLbl.setText("IQ Recording...");
        }

        filetbl.clearSelection();
    }
    
    /**
     * Launches ariq_rcv by absolute path and keeps its pid for stopAriq. A launch failure reports
     * an error and unchecks the panel, but isRecording has already been set by iqrec.
     */
    void startAriq() {
 
        ProcessBuilder pb;
        String comms;
        
        comms = ariqcom.getAbsolutePath();
        
        pb = new ProcessBuilder(comms);
        try {
            pc = pb.start();
        } catch (IOException ex) {
            ex.printStackTrace();
            arl.openErrWindow("Cannot execute ariq_rcv.","IQ System Information");
            pnl.doUncheck();
            return;
        }
        
        p_pid = pc.pid();

        // ariq_rcv の出力を標準出力へ流す
        Thread th = new Thread(){

            @Override
            public void run() {
                String line = null;
                BufferedReader br = new BufferedReader(new InputStreamReader(pc.getInputStream()));
                try {
                    while((line = br.readLine()) != null){
                        System.out.println(line);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        };
        th.start();
    }
    
    void stopAriq() {

        if(pc == null || !pc.isAlive()) return;    // not started, or already ended: its id may be another's now
        ProcessBuilder pbx;
        // Runs the system kill command with no signal option, which by default asks the process to
        // terminate. The exit itself is not awaited here.
        pbx = new ProcessBuilder("kill",String.valueOf(p_pid));
        try {
            pbx.start();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    // 通常フレームを閉じた時の処理
    public void killAriq() {

        // Runs the stop path only while recording, so calling this when idle does nothing.
        if(isRecording){
            iqrec();
            pnl.doUncheck();
        }
    }
    
    static String getCalendarInfo() {
        // Builds a yyMMddHHmmss_ stamp. Subtracting 2000 leaves a two-digit year, and MONTH is
        // zero-based, hence the +1.
        return String.format("%02d%02d%02d%02d%02d%02d_",
                Calendar.getInstance().get(Calendar.YEAR)-2000,
                Calendar.getInstance().get(Calendar.MONTH)+1,
                Calendar.getInstance().get(Calendar.DATE),
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                Calendar.getInstance().get(Calendar.MINUTE),
                Calendar.getInstance().get(Calendar.SECOND)
                );
    }
    
    /**
     * Tries four receiver message patterns in turn. The first whose match starts at the head of
     * the message supplies the frequency group. A message matching none leaves rcvFreqStr
     * unchanged.
     */
    void parseRcvFreq(String mes) {
        
        Matcher rxMat;

        rxMat = Defines.vfoPat.matcher(mes);
        if(rxMat.lookingAt()){
            rcvFreqStr = rxMat.group(2);
            return;
        }

        rxMat = Defines.rxMemRPat.matcher(mes);
        if(rxMat.lookingAt()){
            rcvFreqStr = rxMat.group(5);
            return;
        }

        rxMat = Defines.rxMemSPat.matcher(mes);
        if(rxMat.lookingAt()){
            rcvFreqStr = rxMat.group(5);
            return;
        }
        
        rxMat = Defines.rxSrPat.matcher(mes);
        if(rxMat.lookingAt()){
            rcvFreqStr = rxMat.group(2);
            return;
        }
    }
    
    /**
     * Runs ./iqwr2.sh and scans its output. The first line starting with "0 " means the firmware
     * is ready and returns 0. Any other line makes the result 4, as does a failure to start the
     * script. A script that prints nothing returns 0.
     */
    int firmwareCheck() {
        
        ProcessBuilder pb;
        Process pcf;
        BufferedReader br;
        String line;
        int retval = 0;
        
        pb = new ProcessBuilder("./iqwr2.sh");
        try {
            pcf = pb.start();
            br = new BufferedReader(new InputStreamReader(pcf.getInputStream()));
            while((line = br.readLine()) != null){
                retval = 4;
                if(line.matches("^0 .*")){
                    System.err.println("IQ F/W ready.");
                    statLbl.setText("IQ ready");
                    return 0;
                }else {
                    System.err.println("NO MATCH");
                }
            }
        } catch (IOException exc) {
            return 4;
        }
        
        return retval;
    }
    
    /**
     * Returns 0 when iq/ exists with read, write and execute permission, or was just created.
     * Otherwise it shows its own error and returns -1.
     */
    int makeIQdirectory() {
        
        File dirf = new File("./iq");
        
        if(dirf.isDirectory()){
            if(dirf.canRead() && dirf.canWrite() && dirf.canExecute()){
                ;
            }else {
                arl.openErrWindow("No permisson.","IQ System Information");
                return -1;
            }
        }else {
            dirf.mkdir();
            if(dirf.isDirectory()){
                ;
                System.err.println("Successfully make directory");
            }else {
                arl.openErrWindow("Cannot make directory.","IQ System Information");
                return -1;
            }
        }
        
        return 0;
    }
    
    /**
     * Each receiver message only updates the frequency used for the next recording's file name.
     */
    @Override
    public void recvmsg(String str) {
        parseRcvFreq(str);
    }

    @Override
    public void beEnable(boolean stat) {
    }

    @Override
    public void rcvcom(String com) {
        // Reacts only to commands that start with "IQFrm:" and end with "Quit". It stops any
        // recording, then hides the window through the panel.
        if(com.startsWith("IQFrm:") && com.endsWith("Quit")){
            killAriq();
            pnl.frmEnable(false);
        } 
    }
}
