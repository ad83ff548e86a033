/*
 * Shows a small window whose DISCOVER button runs a UDP query through a shared Discover object on
 * a background thread. It reads the reply's status code and, on success, splits the reply into the
 * IP address, MAC address and address-mode labels. The discovered IP is kept in ipAdrStr, which
 * the copy button later turns into an HTTP address on port 48753. Widgets that show or use a
 * result stay disabled until a successful reply turns them on through objEnabled.
 */
package com.dorlevel.arl2300;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ARL2300Discover extends JFrame {

  private JPanel contentPane;
  private JButton discoverBtn;
  JButton copyBtn;
  JLabel ipAdrLbl;
  JLabel statLbl;
  JLabel macAdrLbl;
  Discover disc;
  /**
   * Entries follow Discover's address, port, command order. The address can be set with the
   * discover.addr system property and is otherwise the broadcast address. The command text is sent
   * to port 48755.
   */
  private String[] args = { System.getProperty("discover.addr", "255.255.255.255"), "48755", "QueRy" };
  boolean finded = false;
  JLabel dhcpLbl;
  String ipAdrStr;
  private JLabel empLbl0;
  private JLabel empLbl1;

  /**
   * Launch the application.
   */
  public static void main(String[] args) {
    // The frame is built and shown on the event dispatch thread, and pack() then sizes it to its
    // components, replacing the bounds set in the constructor.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        try {
          ARL2300Discover frame = new ARL2300Discover();
          frame.pack();
          frame.setResizable(false);
          frame.setVisible(true);

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Create the frame.
   */
  public ARL2300Discover() {
    setTitle("ARL2300 discover");
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setBounds(100, 100, 450, 300);
    contentPane = new JPanel();
    contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
    setContentPane(contentPane);
    GridBagLayout gbl_contentPane = new GridBagLayout();
    gbl_contentPane.columnWidths = new int[4];
    gbl_contentPane.rowHeights = new int[7];
    // Each weight array has one more entry than the used columns or rows, ending in
    // Double.MIN_VALUE, so columns 0 to 2 and rows 0 to 5 keep their preferred sizes.
    gbl_contentPane.columnWeights = new double[] { 0.0, 0.0, 0.0,
        Double.MIN_VALUE };
    gbl_contentPane.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
        Double.MIN_VALUE };
    contentPane.setLayout(gbl_contentPane);

    // add jlabel and jbutton.
    disc = new Discover(args);

    discoverBtn = new JButton("DISCOVER");
    discoverBtn.setFont(new Font("Dialog", Font.BOLD, 20));
    discoverBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        discoverBtn.setEnabled(false); // one discovery at a time: they share disc
        // Discovery runs off the event thread because sendReceive can block for up to three
        // timeouts of 2500 ms each.
        Thread th = new Thread() {
          public void run() {
            statLbl.setText("Waiting...");
            disc.createSocket();
            disc.createPacket();

            String resStr = disc.sendReceive();
            String[] resStrs = resStr.split("/");
            disc.tearDown();
            // The first three characters act as a status code: "500" is the text Discover returns
            // after every try has timed out, "210" marks a found device, and any other code
            // disables the result widgets.
            if (resStr.substring(0, 3).equals("500")) {
              statLbl.setText("Cannot find ARL2300.");
              objEnabled(false);
            } else if (resStr.substring(0, 3).equals("210")) {
              // Field 1 loses its first five characters. Field 0 begins with the code "210", so
              // substring(4) drops that code and the character after it. Field 2 is passed whole
              // to judgeDhcp.
              ipAdrStr = resStrs[1].substring(5);
              ipAdrLbl.setText("IP:" + ipAdrStr);
              macAdrLbl.setText("MAC:" + resStrs[0].substring(4));
              dhcpLbl.setText(judgeDhcp(resStrs[2]));
              objEnabled(true);
              statLbl.setText("Ready.");
            } else {
              objEnabled(false);
              statLbl.setText("Please contact to Example Corp.");
            }
            // The button is enabled again after every outcome so another discovery can start.
            discoverBtn.setEnabled(true);

          }
        };
        th.start();
      }
    });

    // Empty labels in columns 0 and 2 pad row 0 on both sides of the button in column 1.
    empLbl0 = new JLabel("        ");
    GridBagConstraints gbc_empLbl0 = new GridBagConstraints();
    gbc_empLbl0.insets = new Insets(0, 0, 5, 5);
    gbc_empLbl0.gridx = 0;
    gbc_empLbl0.gridy = 0;
    contentPane.add(empLbl0, gbc_empLbl0);
    GridBagConstraints gbc_discoverBtn = new GridBagConstraints();
    gbc_discoverBtn.fill = GridBagConstraints.HORIZONTAL;
    gbc_discoverBtn.insets = new Insets(0, 20, 5, 24);
    gbc_discoverBtn.gridx = 1;
    gbc_discoverBtn.gridy = 0;
    contentPane.add(discoverBtn, gbc_discoverBtn);

    empLbl1 = new JLabel("        ");
    GridBagConstraints gbc_empLbl1 = new GridBagConstraints();
    gbc_empLbl1.insets = new Insets(0, 0, 5, 0);
    gbc_empLbl1.gridx = 2;
    gbc_empLbl1.gridy = 0;
    contentPane.add(empLbl1, gbc_empLbl1);

    ipAdrLbl = new JLabel("<IP ADDRESS>");
    ipAdrLbl.setFont(new Font("Dialog", Font.PLAIN, 16));
    GridBagConstraints gbc_addrLbl = new GridBagConstraints();
    gbc_addrLbl.gridwidth = 2;
    gbc_addrLbl.anchor = GridBagConstraints.WEST;
    gbc_addrLbl.insets = new Insets(0, 0, 5, 5);
    gbc_addrLbl.gridx = 0;
    gbc_addrLbl.gridy = 1;
    // The result widgets start disabled, and only a "210" reply enables them, so copyBtn cannot
    // fire before ipAdrStr has been set.
    ipAdrLbl.setEnabled(false);
    contentPane.add(ipAdrLbl, gbc_addrLbl);

    copyBtn = new JButton("Copy to Clipboard");
    copyBtn.setFont(new Font("Dialog", Font.PLAIN, 16));
    copyBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        copyToClipboard("http://" + ipAdrStr + ":48753/");
      }
    });

    dhcpLbl = new JLabel("<STATIC/DHCP>");
    dhcpLbl.setFont(new Font("Dialog", Font.PLAIN, 12));
    GridBagConstraints gbc_dhcpLbl = new GridBagConstraints();
    gbc_dhcpLbl.gridwidth = 2;
    gbc_dhcpLbl.anchor = GridBagConstraints.EAST;
    gbc_dhcpLbl.insets = new Insets(0, 0, 5, 0);
    gbc_dhcpLbl.gridx = 1;
    gbc_dhcpLbl.gridy = 2;
    dhcpLbl.setEnabled(false);
    contentPane.add(dhcpLbl, gbc_dhcpLbl);
    GridBagConstraints gbc_copyBtn = new GridBagConstraints();
    gbc_copyBtn.insets = new Insets(0, 0, 5, 5);
    gbc_copyBtn.fill = GridBagConstraints.HORIZONTAL;
    gbc_copyBtn.gridx = 1;
    gbc_copyBtn.gridy = 3;
    copyBtn.setEnabled(false);
    contentPane.add(copyBtn, gbc_copyBtn);

    macAdrLbl = new JLabel("<MAC ADDRESS>");
    macAdrLbl.setFont(new Font("Dialog", Font.PLAIN, 12));
    GridBagConstraints gbc_maclbl = new GridBagConstraints();
    gbc_maclbl.gridwidth = 2;
    gbc_maclbl.anchor = GridBagConstraints.WEST;
    gbc_maclbl.insets = new Insets(0, 0, 5, 5);
    gbc_maclbl.gridx = 0;
    gbc_maclbl.gridy = 4;
    macAdrLbl.setEnabled(false);
    contentPane.add(macAdrLbl, gbc_maclbl);

    statLbl = new JLabel("Ready");
    GridBagConstraints gbc_lblReady = new GridBagConstraints();
    gbc_lblReady.gridwidth = 2;
    gbc_lblReady.insets = new Insets(0, 0, 0, 5);
    gbc_lblReady.anchor = GridBagConstraints.WEST;
    gbc_lblReady.gridx = 0;
    gbc_lblReady.gridy = 5;
    contentPane.add(statLbl, gbc_lblReady);
  }

  /**
   * Set the flag for disabling the objects.
   * 
   * @param stat
   *          true = enable, false = disable
   */
  public void objEnabled(boolean stat) {
    // Switches exactly the four widgets that show or use a discovery result; statLbl and
    // discoverBtn are left as they are.
    ipAdrLbl.setEnabled(stat);
    macAdrLbl.setEnabled(stat);
    dhcpLbl.setEnabled(stat);
    copyBtn.setEnabled(stat);
  }

  /**
   * 
   * @param str
   *          address mode reported by the device ("static" or "dhcp")
   * @return formatted string
   */
  public static String judgeDhcp(String str) {
    // Logs the raw field to stderr. The match is exact and case-sensitive, so "DHCP" or "dhcp "
    // with a trailing space yields "---".
    System.err.println("str=" + str);

    if (str.equals("static"))
      return "STATIC";
    else if (str.equals("dhcp"))
      return "DHCP";
    else
      return "---";

  }

  /**
   * Puts the given text on the system clipboard.
   * 
   * @param str
   *          text to copy
   */
  public static void copyToClipboard(String str) {
    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection ss = new StringSelection(str);
    // The selection is also passed as the clipboard owner, so it is the object notified when other
    // content replaces it.
    cb.setContents(ss, ss);
  }

}
