/*
 * Shows and edits the memory channels of one bank of the receiver reached through ARL2300, turning
 * button presses and table clicks into command strings sent with arl.writeCom, and turning the
 * replies passed to recvmsg back into table rows and field values. A refresh sends MW; recvmsg
 * matches its reply and starts a background thread that requests each channel with MA, and each
 * channel reply adds one table row. The edit fields at the bottom are filled from a clicked row or
 * from the last receiver status, and ChannelSet writes them back with one MX command followed by a
 * fresh MA read. CSV export writes the table rows as command codes, and import turns CSV lines
 * into MX commands sent on a paced thread before the bank is read again. Every send stores
 * writeCom's return value in Defines.remainSCom, and both sending threads wait while that value is
 * 8 or more.
 */
package com.dorlevel.arl2300.subpnl;

import com.dorlevel.arl2300.aor.ARL2300;
import com.dorlevel.arl2300.aor.Defines;
import com.dorlevel.arl2300.local.LButton;
import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class MemrPnl extends JDialog implements RcvMsg,RcvCom{ 
  ARL2300 arl;
  MemrPnl self;

  /**
   * Column headers; each entry's index is the column index used by memChRegistParser to add rows,
   * by updateEachChannelSetField and memBankExport to read them, and by the width settings in
   * makeMemChTbl, so reordering here must be carried into all four.
   */
  private String [] channelLbl={"Channel","Select","Pass","Freq.[MHz]","Mode","ATT","ANT","Title"};
  /**
   * Zero rows with one slot per column, so the table model starts empty and rows come only through
   * memChRegistParser.
   */
  private String [] []channels= new String[0][channelLbl.length];
  int chAtBkNum[]=new int[40];
  int currentBankSize=50;
  DefaultTableModel dtm;
  JTable  mtbl;
  /**
   * Made visible only while memGroupParser reads a bank; its maximum is reset to the channel count
   * on each read.
   */
  JProgressBar 	lstPrgres=new JProgressBar();
  LButton delCh=new LButton("Del.Ch.","com/dorlevel/arl2300/img/delete.png"){
    public void clicked(ActionEvent ev){ delChannel(); }
  };
  /**
   * Does the same as a double click on a table row.
   */
  LButton goRead = new LButton("Select Ch.","com/dorlevel/arl2300/img/channel.png"){
    public void clicked(ActionEvent ev){ selectChannel(); }
  };
  LButton goScan = new LButton("StartScan","com/dorlevel/arl2300/img/start.png"){
    public void clicked(ActionEvent ev){
      final String modeCom="MS";
      Defines.remainSCom=arl.writeCom(modeCom+membksel.getSelectedItem());
    }
  };
  LButton dirLo=new LButton("Dir-","com/dorlevel/arl2300/img/down_arrow.png"){
    public void clicked(ActionEvent ev){
      Defines.remainSCom=arl.writeCom("ZJ");
    }
  };
  LButton dirUp=new LButton("Dir+","com/dorlevel/arl2300/img/up_arrow.png"){
    public void clicked(ActionEvent ev){
      Defines.remainSCom=arl.writeCom("ZK");
    }
  };
  LButton passChSet=new LButton("Pass","com/dorlevel/arl2300/img/pass.png"){
    public void clicked(ActionEvent ev){
      Defines.remainSCom=arl.writeCom("MP1");
    }
  };
  LButton refreshList=new LButton("Refresh","com/dorlevel/arl2300/img/refresh.png"){
    public void clicked(ActionEvent ev){ readMemCh(); }
  };

  /**
   * Commands rebuilt by readOutFreqs from the latest memory read or scan reply; toVFOC replays
   * them, and all stay null until such a reply has arrived.
   */
  String nowFreq,nowStepf,nowMode,nowATT,nowANT;
  LButton toVFOC=new LButton("toVFO-C","com/dorlevel/arl2300/img/toVFO-C.png"){
    public void clicked(ActionEvent ev){
      if(nowFreq==null) return; // nothing received from a memory channel yet
      // The order is VFC, then the frequency, step, mode, attenuator and antenna commands exactly
      // as readOutFreqs stored them.
      Defines.remainSCom=arl.writeCom("VFC");
      Defines.remainSCom=arl.writeCom(nowFreq);
      Defines.remainSCom=arl.writeCom(nowStepf);
      Defines.remainSCom=arl.writeCom(nowMode);
      Defines.remainSCom=arl.writeCom(nowATT);
      Defines.remainSCom=arl.writeCom(nowANT);
    }
  };  
  LButton bankSetting=new LButton("BankSetting","com/dorlevel/arl2300/img/conf.png"){
    public void clicked(ActionEvent ev){ mmbkfrm.beEnable(true); }
  };                                             
  LButton scanGroup=new LButton("ScanGroup","com/dorlevel/arl2300/img/group.png"){
    public void clicked(ActionEvent ev){
      // The reply to MG reaches mgrpdlg because recvmsg forwards every message to it.
      Defines.remainSCom=arl.writeCom("MG");
      mgrpdlg.setVisible(true);
    }
  };
  LButton memImport=new LButton("Import","com/dorlevel/arl2300/img/import.png"){
    public void clicked(ActionEvent ev){ memBankImport(); }
  };
  LButton memExport=new LButton("Export","com/dorlevel/arl2300/img/export.png"){
    public void clicked(ActionEvent ev){ memBankExport(); }
  };
  MemBankSel membksel=new MemBankSel(this);
  MemChannelSel memchsel=new MemChannelSel();
  ModeSel modesel=new ModeSel();
  AttSel attsel=new AttSel();
  AntSel antsel=new AntSel();
  JTextField mfreq=new JTextField(12);
  JTextField mtitle=new JTextField(12);
  /**
   * In writeMemChannel SELECT becomes GA1 or GA0 and PASS becomes MP1 or MP0.
   */
  JCheckBox  selmem=new JCheckBox("SELECT");
  JCheckBox  pasmem=new JCheckBox("PASS");
  LButton    chset=new LButton("ChannelSet","com/dorlevel/arl2300/img/enter.png"){
    public void clicked(ActionEvent ev){ writeMemChannel(); }
  };
  /**
   * Last receiver status decoded by currentReceiverInfo; currentMode holds either "1" or the raw
   * mode field, which currentImport looks up in ComLiterParser.coms.
   */
  String currentFreq=new String();
  String currentMode=new String();
  String currentTitle=new String();
  int currentATT=0, currentANT=0;
  LButton currentImport=new LButton("","com/dorlevel/arl2300/img/leftarrow.png"){
    public void clicked(ActionEvent ev){	
      attsel.select(currentATT);
      antsel.select(currentANT);
      mfreq.setText(currentFreq);
      mtitle.setText(currentTitle);
      selmem.setSelected(false);
      pasmem.setSelected(false);
      // Selects the first entry of ComLiterParser.coms equal to currentMode; if none matches, the
      // mode selector keeps its previous choice.
      for(int i=0; i<ComLiterParser.coms.length; i++){
        if(ComLiterParser.coms[i].equals(currentMode)){
          modesel.select(i);
          break;
        }
      }             
    }
  };                
  MemBnkFrm mmbkfrm;
  MemGrpDialog mgrpdlg;
  /**
   * Components switched off and back on together by compEnabled while a bank is being read.
   */
  ArrayList<Component> compl;

  public MemrPnl(ARL2300 larl){
    arl=larl;
    self=this;
    setLayout(new BorderLayout());
    setTitle("Memory Bank - ARL2300");
    setSize(800,400);
    setResizable(false);
    // Closing only sends the closed notice through intcom and hides the dialog, so this instance
    // and its sub-dialogs are kept and beEnable can show them again.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new WindowListener(){
      public void windowActivated(WindowEvent e){ self.validate(); }
      public void windowClosed(WindowEvent e){ }
      public void windowClosing(WindowEvent e){ intcom.sendcom("TitlePnl:MemrPnl:WClosed"); self.setVisible(false); }
      public void windowDeactivated(WindowEvent e){ self.validate(); }
      public void windowDeiconified(WindowEvent e){ self.validate(); }
      public void windowIconified(WindowEvent e){ }
      public void windowOpened(WindowEvent e){ }
    }); 

    refreshList.setMargin(new Insets(2,5,2,5));
    makeNorthPnl();
    makeCenterPnl();
    makeSouthPnl();
    // recvmsg and the bankSetting and scanGroup buttons use these two sub-dialogs, so they are
    // built here in the constructor.
    mmbkfrm=new MemBnkFrm(arl,this);
    mgrpdlg=new MemGrpDialog(this,arl);
    // This array is exactly what compEnabled toggles; a new control that must be locked during a
    // bank read has to be added here.
    Component[] comp={ delCh,goRead, goScan, dirLo, dirUp, passChSet, refreshList, toVFOC, bankSetting, scanGroup, memImport, memExport, membksel, chset, currentImport };
    compl=new ArrayList<Component>(comp.length);
    for(int i=0; i<comp.length; i++){ compl.add(comp[i]); }
  }

  private void makeNorthPnl(){
    JPanel pnl=new JPanel();
    pnl.setLayout(new FlowLayout(FlowLayout.CENTER));
    pnl.setBorder(new TitledBorder("Memory channel operation"));
    pnl.add(goRead);
    pnl.add(goScan);
    pnl.add(dirLo);
    pnl.add(dirUp);
    pnl.add(toVFOC);
    pnl.add(scanGroup);
    add(pnl,BorderLayout.NORTH);
  }
	
  private void makeCenterPnl(){
    JPanel pnl=new JPanel(new BorderLayout());
    makeMemChTbl(channels,channelLbl);
    JPanel tbpnl=new JPanel(new BorderLayout());
    JScrollPane sp=new JScrollPane(mtbl);
    tbpnl.add(sp,BorderLayout.CENTER);
    lstPrgres.setStringPainted(true);
    lstPrgres.setVisible(false);
    tbpnl.add(lstPrgres,BorderLayout.SOUTH);
    pnl.add(tbpnl,BorderLayout.CENTER);

    JPanel btnPnl=new JPanel(new FlowLayout());
    JPanel bnkPnl=new JPanel(new FlowLayout());
    bnkPnl.setBorder(new TitledBorder("Memory bank"));
    bnkPnl.add(new JLabel("BANK"));
    bnkPnl.add(membksel);
    bnkPnl.add(memImport); memImport.setToolTipText("import from file");
    bnkPnl.add(memExport); memExport.setToolTipText("export to file");
    bnkPnl.add(bankSetting); bankSetting.setToolTipText("memory bank setting");
    btnPnl.add(bnkPnl);

    JPanel chLstPnl=new JPanel(new FlowLayout());
    chLstPnl.setBorder(new TitledBorder("Memory channel"));
    chLstPnl.add(refreshList);
    chLstPnl.add(delCh);
    btnPnl.add(chLstPnl);

    JPanel passPnl=new JPanel(new FlowLayout());
    passPnl.setBorder(new TitledBorder("Pass channel"));
    passPnl.add(passChSet);
    btnPnl.add(passPnl);
    pnl.add(btnPnl,BorderLayout.SOUTH);

    add(pnl,BorderLayout.CENTER);
  }
	
  private void makeSouthPnl(){
    JPanel pnl=new JPanel();
    pnl.setLayout(new BoxLayout(pnl,BoxLayout.Y_AXIS));
    pnl.setBorder(new TitledBorder("Set/Update memory channel."));
    JPanel[] chSetPnls=new JPanel[2];
    for(int i=0; i<chSetPnls.length; i++){ chSetPnls[i]=new JPanel(new FlowLayout()); }
    chSetPnls[0].add(new JLabel("CHANNEL"));
    chSetPnls[0].add(memchsel);
    chSetPnls[0].add(new JLabel("MODE"));
    chSetPnls[0].add(modesel);
    chSetPnls[0].add(new JLabel("ATT"));
    chSetPnls[0].add(attsel);
    chSetPnls[0].add(new JLabel("ANT"));
    chSetPnls[0].add(antsel);
    chSetPnls[0].add(currentImport);
    pnl.add(chSetPnls[0]);
    chSetPnls[1].add(new JLabel("Frequency[MHz]"));
    chSetPnls[1].add(mfreq);
    chSetPnls[1].add(new JLabel("Title"));
    chSetPnls[1].add(mtitle);
    chSetPnls[1].add(selmem);
    chSetPnls[1].add(pasmem);
    chSetPnls[1].add(chset);
    pnl.add(chSetPnls[1]);
    add(pnl,BorderLayout.SOUTH);
  }
	
  /**
   * Builds a read-only model over the given rows and headers. Swing reports a double click as a
   * click with count 1 followed by one with count 2, so a double click first fills the edit fields
   * and then selects the channel on the receiver.
   */
  private void makeMemChTbl(String[][]bks,String[] lbls){
    dtm=new DefaultTableModel(bks,lbls){
      public boolean isCellEditable(int row,int col){
        return false;
      }
    };
    mtbl = new JTable(dtm);
    mtbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    mtbl.setColumnSelectionAllowed(false);
    mtbl.addMouseListener(new MouseListener(){
      public void mouseClicked(MouseEvent e){ 
        if(e.getClickCount()==1){
          updateEachChannelSetField();
        }else if(e.getClickCount()==2){
          selectChannel();
        }
      }
      public void mousePressed(MouseEvent e){ }
      public void mouseReleased(MouseEvent e){ }
      public void mouseEntered(MouseEvent e){ }
      public void mouseExited(MouseEvent e){ }
    });
    // getColumn(7) needs at least eight columns in lbls, as channelLbl has.
    TableColumn col=null;
    col=mtbl.getColumnModel().getColumn(0);
    col.setPreferredWidth(15);
    col=mtbl.getColumnModel().getColumn(1);
    col.setPreferredWidth(30);
    col=mtbl.getColumnModel().getColumn(2);
    col.setPreferredWidth(30);
    col=mtbl.getColumnModel().getColumn(3);
    col.setPreferredWidth(90);
    col=mtbl.getColumnModel().getColumn(4);
    col.setPreferredWidth(70);
    col=mtbl.getColumnModel().getColumn(5);
    col.setPreferredWidth(45);
    col=mtbl.getColumnModel().getColumn(6);
    col.setPreferredWidth(45);
    col=mtbl.getColumnModel().getColumn(7);
    col.setPreferredWidth(120);
  }
	
  /**
   * Removes from the last row down so each index given to removeRow is still valid; an empty model
   * is left as it is.
   */
  void clearList(){
    int curRowNum=dtm.getRowCount();
    while(curRowNum>0){
      curRowNum--;
      dtm.removeRow(curRowNum);
    }
  }
	
  /**
   * Copies the selected row into the edit fields; columns 1 and 2 tick their boxes only when they
   * hold the literal ON, and any other text clears them. Nothing happens when no row is selected
   * or the channel cell is null.
   */
  void updateEachChannelSetField(){
    int row=mtbl.getSelectedRow();
    if(row<0){ return; }
    if(mtbl.getValueAt(row,0)==null){ return; }
    memchsel.select((String)mtbl.getValueAt(row, 0));
    if(mtbl.getValueAt(row,1).equals("ON")){
      selmem.setSelected(true);
    }else{
      selmem.setSelected(false);
    }
    if(mtbl.getValueAt(row,2).equals("ON")){
      pasmem.setSelected(true);
    }else{
      pasmem.setSelected(false);
    }
    mfreq.setText((String)mtbl.getValueAt(row,3));
    modesel.select((String)mtbl.getValueAt(row,4));
    attsel.select((String)mtbl.getValueAt(row,5));
    antsel.select((String)mtbl.getValueAt(row,6));
    mtitle.setText(((String)mtbl.getValueAt(row,7)).trim());
  }

  /**
   * Sends MR followed by the selected bank and the row's channel text with no separator, waits 500
   * ms on the calling thread, then sends FP.
   */
  void selectChannel(){
    int ch=mtbl.getSelectedRow();
    if(ch<0){ return; }
    try{
      if(mtbl.getValueAt(ch,1)==null){ return; }  
    }catch(NullPointerException e){ return; }
    if(ch>-1){
      Defines.remainSCom=arl.writeCom("MR"+membksel.getSelectedItem()+mtbl.getValueAt(ch,0));
      try{Thread.sleep(500);Defines.remainSCom=arl.writeCom("FP");}catch(InterruptedException e){}
    }
  }

  /**
   * Passes each message to the bank and group dialogs first, then tries the patterns in order and
   * handles only the first one that matches at the start of the message; the VFO patterns come
   * first, so a message matching both a VFO and a memory pattern is treated as VFO status.
   */
  public void recvmsg(String msg){
    mmbkfrm.recvmsg(msg);
    mgrpdlg.recvmsg(msg);
    {//ベースになっているよく出現しそうな物
      Matcher rxMat=Defines.vfoPat.matcher(msg);
      if(rxMat.lookingAt()){
        // Here group 2 is the frequency; this reply carries no title, so currentTitle is emptied.
        currentReceiverInfo(rxMat,2,false);
        return;
      }
    }
    {//VFO小物
      Matcher rxMat=Defines.rxSrPat.matcher(msg);
      if(rxMat.lookingAt()){
        currentReceiverInfo(rxMat,2,true);
        return;
      }
    }
    {//M M-BK R
      Matcher rxMat=Defines.rxMemRPat.matcher(msg);
      if(rxMat.lookingAt()){
        // Memory read and scan replies share one group layout: 5 frequency, 6 step, 7 the flag
        // whose value 1 selects AU1, 8 mode, 9 attenuator, 10 antenna, 11 title, so both helpers
        // can read them.
        readOutFreqs(rxMat);
        currentReceiverInfo(rxMat,5,true);
        return;
      }
    }
    {//M M-BK S
      Matcher rxMat=Defines.rxMemSPat.matcher(msg);
      if(rxMat.lookingAt()){
          readOutFreqs(rxMat);
          currentReceiverInfo(rxMat,5,true);
          return;
      }
    }
    {//M METCH
      Matcher rxMat=Defines.memChPat.matcher(msg);
      if(rxMat.lookingAt()){
        // Each channel reply adds one row, in the order the MA requests sent by memGroupParser are
        // answered.
        memChRegistParser(rxMat);
        return;
      }
    }
    {//M MW
      Matcher rxMat=Defines.rxMwPat.matcher(msg);
      if(rxMat.lookingAt()){
        // The MW reply gives the bank and its channel count and starts reading the channels one by
        // one.
        memGroupParser(rxMat);
        return;
      }
    }
  }

  /**
   * Places the dialog 10 px right of and 330 px below the main window's corner, starts or stops
   * membksel's thread with the same flag, then shows or hides the dialog.
   */
  public void beEnable(boolean stat){
    setLocation(arl.getX()+10,arl.getY()+330);
	membksel.ctrlThread(stat);
    setVisible(stat);
  }

  public void rcvcom(String com){
  }

// For VFO Receive
  private void readOutFreqs(Matcher rxMat){
    // Builds commands ready to send: group 7 equal to 1 gives AU1, otherwise MD plus group 8; a
    // group 9 starting with 1 gives AT4, otherwise AT plus its second character, so 03 gives AT3;
    // a group 10 starting with 0 gives AN0, otherwise AN plus its second character, so 12 gives
    // AN2.
    nowFreq="RF"+ComLiterParser.parseFREQ(rxMat.group(5));
    nowStepf="ST"+ComLiterParser.parseFREQ(rxMat.group(6));
    if(rxMat.group(7).equals("1")){
      nowMode="AU1";
    }else{
      nowMode="MD"+rxMat.group(8);
    }
    if(rxMat.group(9).charAt(0)=='1'){
      nowATT="AT4";
    }else{
      nowATT="AT"+rxMat.group(9).charAt(1);
    }
    if(rxMat.group(10).charAt(0)=='0'){
      nowANT="AN0";
    }else{
      nowANT="AN"+rxMat.group(10).charAt(1);
    }
  }

// Currently receiving information
  private void currentReceiverInfo(Matcher rxMat,int base,boolean includeTitle){
    // base is the frequency group and the other fields follow at fixed offsets, with base+1
    // skipped. A field at base+4 starting with 1 gives attenuator 4, otherwise its second digit,
    // so 02 gives 2; the antenna always takes the second digit, so 13 gives 3. Subtracting 0x30
    // turns an ASCII digit into its value.
    currentFreq=ComLiterParser.parseFREQ(rxMat.group(base));
    if(rxMat.group(base+2).charAt(0)=='1'){
      currentMode="1";
    }else{
      currentMode=rxMat.group(base+3);
    }
    if(rxMat.group(base+4).charAt(0)=='1'){
      currentATT=4;
    }else{
      currentATT=rxMat.group(base+4).charAt(1)-0x30;
    }
    currentANT=rxMat.group(base+5).charAt(1)-0x30;
    if(includeTitle){
      currentTitle=rxMat.group(base+6);
    }else{
      currentTitle="";
    }
  }
  
  /**
   * Column order must match channelLbl: group 2 channel, groups 3 and 4 select and pass as display
   * text, 5 frequency, 6 to 8 mode, attenuator and antenna as display text, and 9 the title, kept
   * untrimmed.
   */
  private void memChRegistParser(Matcher rxMat){
    dtm.addRow(new String[]
      {rxMat.group(2),
       ComLiterParser.com2literSelPas(rxMat.group(3)),
       ComLiterParser.com2literSelPas(rxMat.group(4)),
       ComLiterParser.parseFREQ(rxMat.group(5)),
       ComLiterParser.com2literMODE(rxMat.group(6)),
       ComLiterParser.com2literATT(rxMat.group(7)),
       ComLiterParser.com2literANT(rxMat.group(8)),
       rxMat.group(9)});
  }
	
  /**
   * Group 1 is the bank and group 2 the channel count; a non-numeric value only prints the stack
   * trace and leaves the table as it was. The table is cleared on the calling thread before the
   * reading thread starts.
   */
  private void memGroupParser(Matcher rxMat){
    try{
    final int bk=Integer.parseInt(rxMat.group(1));
    final int nm=Integer.parseInt(rxMat.group(2));
    clearList();
    Thread th=new Thread(){
      public void run(){
        lstPrgres.setString("Bank"+String.format("%02d ",bk)+"reading...");
        lstPrgres.setMaximum(nm);
        lstPrgres.setVisible(true);
        // The controls stay disabled until every request has been sent, not until every reply has
        // arrived.
        compEnabled(false);
        // Polling every 50 ms, a request goes out only while Defines.remainSCom is below 8, and i
        // advances only after a send, so each channel from 00 up is requested once; bank 3 with i
        // at 7 gives MA0307. A count of 0 skips the loop and re-enables the controls at once.
        for(int i=0;i<nm;){
          try{Thread.sleep(50);}catch(InterruptedException e){}
          if(Defines.remainSCom<8){
            Defines.remainSCom=arl.writeCom("MA"+String.format("%02d",bk)+String.format("%02d",i));
            lstPrgres.setValue(++i);
          }
        }
        compEnabled(true);
        lstPrgres.setVisible(false);
        mtbl.clearSelection();
      }
    };
    th.start();
    }catch(NumberFormatException exc){ exc.printStackTrace(); }
  }
  
  void compEnabled(boolean stat){
	for(int i=0; i<compl.size(); i++){ compl.get(i).setEnabled(stat); }
  }

  /**
   * Writes the edit fields to the memchsel channel of the current bank as one MX command, then
   * drops that channel's row and sends MA so that the receiver's reply brings the row back. A
   * blank frequency sends nothing.
   */
  void writeMemChannel(){
    if(mfreq.getText().trim().length()==0){ return; }
    //MODE
    String modeSetStr="";
    // Index 0 maps to AU1, 1 and 2 to MD21 and MD22, and from 3 on 23 is skipped: index 3 gives
    // MD24 and index 5 gives MD26.
    int modeidx=modesel.getSelectedIndex();
    if(modeidx==0){modeSetStr="AU1";}
    else if(modeidx<=2){modeSetStr="MD"+String.valueOf(modeidx+20);}
    else{modeSetStr="MD"+String.valueOf(modeidx+21);}
    //SEL PAS
    String selcom=(selmem.isSelected())?("GA1"):("GA0");
    String pascom=(pasmem.isSelected())?("MP1"):("MP0");
    // Fields are space-separated in the order select, pass, frequency, mode, attenuator, antenna,
    // title; ATT and ANT send the selector index itself, so each selector's order must follow the
    // command values.
    Defines.remainSCom=arl.writeCom("MX"
      +membksel.getSelectedItem()+memchsel.getSelectedItem()+" "
      +selcom+" " //SEL
      +pascom+" " //PAS
      +"MF"+mfreq.getText()+" " //FREQ
      +modeSetStr+" " //MODE
      +"AT"+attsel.getSelectedIndex()+" " //ATT
      +"AN"+antsel.getSelectedIndex()+" " //ANT
      +"MT"+mtitle.getText().trim() //TITLE
      );
    mtbl.clearSelection();
    // Removes rows whose channel cell equals the chosen channel.
    for(int i=0; i<dtm.getRowCount(); i++){
      if(dtm.getValueAt(i,0).equals(memchsel.getSelectedItem())){
        dtm.removeRow(i);
      }
    }
    // Reading the channel back lets its reply add the row with the values the receiver stored.
    Defines.remainSCom=arl.writeCom("MA"
      +membksel.getSelectedItem()+memchsel.getSelectedItem());
  }

  /**
   * Only a Yes answer sends MQ with bank and channel and removes the row locally, without waiting
   * for any reply; any other answer, including closing the prompt, does nothing.
   */
  void delChannel(){
    int row=mtbl.getSelectedRow();
    if(row<0){ return; }
	if(mtbl.getValueAt(row,0)!=null){
      String bk=membksel.getSelectedItem();
	  String ch=(String)mtbl.getValueAt(row,0);
      final String title="Really?";
      int retval=JOptionPane.showConfirmDialog(this,
        "Delete Bank"+bk+" Channel"+ch+" ?",title,JOptionPane.YES_NO_OPTION);
      switch(retval){
        case JOptionPane.YES_OPTION :
          Defines.remainSCom=arl.writeCom("MQ"+bk+ch);
          mtbl.clearSelection();
          dtm.removeRow(row);
          break;
        case JOptionPane.NO_OPTION :
        case JOptionPane.CANCEL_OPTION :
          break;
        default :
          break;
      }
    }
  }
	
  /**
   * Starts a bank refresh; the rows are filled later, through recvmsg, once the MW reply arrives.
   */
  void readMemCh(){
    Defines.remainSCom=arl.writeCom("MW"+membksel.getSelectedItem());
  }
  
  /**
   * Detaches membksel as its own item listener around the select so the change made here does not
   * run membksel's selection handling, then attaches it again.
   */
  public void set_membksel(String bank){
    membksel.removeItemListener(membksel);
    membksel.select(bank);
    membksel.addItemListener(membksel);
  }
	
  /**
   * Loops on the save dialog: declining an overwrite or giving an empty name shows the dialog
   * again, while a written file or a FileNotFoundException ends the method, and Cancel ends it
   * without writing.
   */
  void memBankExport(){
    JFileChooser jc=new JFileChooser(".");
    jc.setFileFilter(new FileNameExtensionFilter("CSV file(*.csv)","csv"));
    jc.removeChoosableFileFilter(jc.getAcceptAllFileFilter());
    jc.setMultiSelectionEnabled(false);
    jc.setDragEnabled(false);
    while(jc.showSaveDialog(this)==JFileChooser.APPROVE_OPTION){
      File f=jc.getSelectedFile();
      if(!f.getName().matches(".+\\.csv")){ f=new File(f.getPath()+".csv"); } // the file written is the one to check
      if(f.exists()){
        int rres=JOptionPane.showConfirmDialog(this,
          "\""+jc.getName(f)+"\" is exist, overwrite?","Warning",JOptionPane.YES_NO_OPTION);
        switch(rres){
          case JOptionPane.YES_OPTION :
            break;
          default :
            continue;
        }
        // The old file is deleted before PrintWriter creates it again.
        f.delete();
      }else{
        if(f.getName().length()<1){ continue; }
      }
      StringBuilder fileName=new StringBuilder(f.getName());
      final Pattern filePat=Pattern.compile(".+\\.csv$");
      Matcher rxMat=filePat.matcher(fileName);
      if(!rxMat.lookingAt()){ fileName.append(".csv"); }
      try{
        PrintWriter pw=new PrintWriter(new File(f.getParentFile(),fileName.toString()));
        // The header starts with ## so memBankImport skips it; each data line begins with an empty
        // first field, then the channel, select and pass as command codes, frequency, mode,
        // attenuator, antenna and the trimmed title.
        pw.println("##,CHANNEL,SELECT,PASS,FREQ,MODE,ATT,ANT,TITLE");
        for(int i=0; i<dtm.getRowCount(); i++){
          Object obj=dtm.getValueAt(i,0);
          // Rows whose channel cell is null are not written.
          if(obj!=null){
            pw.println(
              ","
              +dtm.getValueAt(i,0)
              +","+ComLiterParser.liter2comSelPas((String)dtm.getValueAt(i,1))
              +","+ComLiterParser.liter2comSelPas((String)dtm.getValueAt(i,2))
              +","+ComLiterParser.parseFREQ((String)dtm.getValueAt(i,3))
              +","+ComLiterParser.liter2comMode((String)dtm.getValueAt(i,4))
              +","+ComLiterParser.liter2comATT((String)dtm.getValueAt(i,5))
              +","+ComLiterParser.liter2comANT((String)dtm.getValueAt(i,6))
              +","+((String)dtm.getValueAt(i,7)).trim()
            );
          }
        }
        pw.close();
      }catch(FileNotFoundException e){ return; }
      return;
    }
  }

  /**
   * Turns a chosen CSV file into MX commands for the bank selected in membksel, not for any bank
   * named in the file, and sends them through informDialog. A missing file shows an error and
   * stops; the while loop runs at most once because every path inside it returns.
   */
  void memBankImport(){
    JFileChooser jc=new JFileChooser(".");
    jc.setFileFilter(new FileNameExtensionFilter("CSV file(*.csv)","csv"));
    jc.removeChoosableFileFilter(jc.getAcceptAllFileFilter());
    jc.setMultiSelectionEnabled(false);
    jc.setDragEnabled(false);
    int res=jc.showOpenDialog(this);
    Vector<String> mmcomms=new Vector<String>();
    BufferedReader br=null;
    while(res==JFileChooser.APPROVE_OPTION){
      String comline;
      File f=jc.getSelectedFile();
      if(f.exists()){ 
        try{
          br=new BufferedReader(new FileReader(f));
        }catch(FileNotFoundException exc){ return; }
      }else{ JOptionPane.showMessageDialog(self,"File not found.","Error",JOptionPane.ERROR_MESSAGE); return;
      }
      try{
        Pattern bk=Pattern.compile("\\d{2}");
        Pattern freq=Pattern.compile("\\d{1,4}?\\.\\d{0,6}?");
        boolean err=false;
        final StringBuilder command=new StringBuilder("");
        mmcomms.removeAllElements();
        lineLoop : // a comment line or a line with a bad field sends nothing
        while((comline=br.readLine())!=null ){
          String[] elems=comline.split(",");
          // String.split drops trailing empty fields, so a row with an empty title gives 8 fields;
          // a title containing commas adds up to 12 more, which the default case joins back
          // together.
          if(elems.length>=8 && elems.length<=21 ){
            for(int i=0; i<elems.length; i++){
              switch(i){
                case 0 : //HEADER MARK
                {
                  Matcher mat=Pattern.compile("^##").matcher(elems[i]);
                  if(mat.lookingAt()){ continue lineLoop; } // ##
                  // A data line empties the builder, so the partial command left by a rejected
                  // line is not carried into this one.
                  int len=command.length();
                  command.delete(0,len); // NEW DATA LINE
                }
                break;
                case 1 : //CHANNEL
                {
                  Matcher mat=bk.matcher(elems[i]);
                  // Only the first two characters must be digits; the whole field is appended
                  // after MX and the selected bank.
                  if(mat.lookingAt()){ command.append("MX"+membksel.getSelectedItem()+elems[i]+" "); }else{ err=true; System.err.println("CHANNEL "+elems[i]+" error"); continue lineLoop; }
                  
                }
                break;
                case 2 : //SELECT
                  // The field must be exactly 1 or 0, as must PASS below.
                  if(elems[i].equals("1")){ command.append("GA1 "); }else if(elems[i].equals("0")){ command.append("GA0 "); }else{ err=true; System.err.println("SELECT error"); continue lineLoop; }
                break;
                case 3 : //PASS
                  if(elems[i].equals("1")){ command.append("MP1 "); }else if(elems[i].equals("0")){ command.append("MP0 "); }else{ err=true; System.err.println("PASS error"); continue lineLoop; }
                break;
                case 4 : //FREQ
                {
                  // Needs one to four digits and then a dot at the start: 145.5 passes, while 145
                  // or 12345.0 fails; the field is sent unchanged.
                  Matcher mat=freq.matcher(elems[i]);
                  if(mat.lookingAt()){ command.append("MF"+elems[i]+" "); }else{ err=true; System.err.println("FREQ. error"); continue lineLoop; }
                }
                break;
                case 5 : //MODE
                {
                  // Must start with a digit; a one-character value becomes AU1 and anything longer
                  // is sent as MD plus the field, so 21 gives MD21.
                  Matcher mat=Pattern.compile("\\d{1,2}?").matcher(elems[i]);
                  if(mat.lookingAt()){
                    if(elems[i].length()==1){ command.append("AU1 "); }else{ command.append("MD"+elems[i]+" "); }
                  }else{ err=true; System.err.println("MODE error"); continue lineLoop; }
                }
                break;
                case 6 : //ATT
                {
                  // Only the first character is checked against 0 to 4, here and for ANT.
                  Matcher mat=Pattern.compile("[0-4]").matcher(elems[i]);
                  if(mat.lookingAt()){ command.append("AT"+elems[i]+" "); }else{ err=true; System.err.println("ATT error"); continue lineLoop; }
                }
                break;
                case 7 : //ANT
                {
                  Matcher mat=Pattern.compile("[0-4]").matcher(elems[i]);
                  if(mat.lookingAt()){ command.append("AN"+elems[i]+" "); }else{ err=true; System.err.println("ANT error"); continue lineLoop; }
                }
                break;
                case 8 : //TITLE
                  command.append("MT"+elems[i]);
                break;
                default: //rest of a title containing commas
                command.append(","+elems[i]);
              }
            }
            if(command.length()>0){
              mmcomms.add(command.toString());
            }
          }else{ err=true; System.err.println("elems.length error, "+elems.length); }
        }
        br.close();
        // The table is emptied because informDialog ends with readMemCh, which fills it again.
        clearList();
        if(mmcomms.size()==0){ return; }
        informDialog(mmcomms);
        if(err){
          JOptionPane.showMessageDialog(self,
			"Cannot import one or more memory channel(s).","Warning",
			JOptionPane.WARNING_MESSAGE);
		}
      }catch(IOException e){ return;}
      return;  //以降のループは不要
    }
  }

  /**
   * Sends the queued commands from a background thread, at most one every 250 ms and only while
   * Defines.remainSCom is below 8, removing each from comms as it is sent; a cancelled dialog ends
   * the loop and leaves the rest unsent. In both cases the bank is read again with readMemCh and
   * the dialog is hidden.
   */
  private void informDialog(final Vector<String> comms){
    final int bs=comms.size();
    final InformDialog idlg=new InformDialog(self,"com/dorlevel/arl2300/img/import.png","Importing memory channels...","Import","Cancel",true);
    // The dialog receives the command count before any command is sent.
    idlg.setPrgValue(bs);
    idlg.setLocation(self.getX()+200,self.getY()+200);
    Thread th=new Thread(){
      public void run(){
        int i=0;
        while(comms.size()>0){
          try{
            Thread.sleep(250);
            if(idlg.getStat()){ //stops when the dialog is cancelled
              if(Defines.remainSCom<8){
                // Taking from index 0 keeps the order of the file's lines.
                Defines.remainSCom=arl.writeCom(comms.remove(0));
                idlg.setValue(i++);
              }else{
                // A busy count adds a second 250 ms wait before the next check.
                Thread.sleep(250);
              }
            }else{
              break;
            }
          }catch(InterruptedException e){}
        }
        readMemCh();
        idlg.setVisible(false);
      }
    };
    th.start();
    // The sending thread is already running when the dialog is shown.
    idlg.setVisible(true);
  }

}
