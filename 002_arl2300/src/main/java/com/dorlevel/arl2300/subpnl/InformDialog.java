/*
 * Dialog showing an icon loaded from the class path, a message, one button and a labelled progress
 * bar. getStat reports true from construction until the button is pressed. A caller running a long
 * task can poll it to stop early, while feeding progress through setPrgValue and setValue.
 */
package com.dorlevel.arl2300.subpnl;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class InformDialog extends JDialog implements ActionListener {

    private JProgressBar prgBar;
    private boolean executing;
    private JLabel minlbl = new JLabel();
    private JLabel maxlbl = new JLabel();

    public InformDialog(Dialog owner, String iconPath, String message, String title, String btnLbl, boolean modal){
        super(owner,title,modal);
        setLayout(new BorderLayout());
        setSize(220, 120);

        JPanel wpnl = new JPanel(new FlowLayout());
        JPanel cpnl = new JPanel(new FlowLayout());
        JPanel spnl = new JPanel();
        spnl.setLayout(new BoxLayout(spnl, BoxLayout.Y_AXIS));
        JPanel stpnl = new JPanel(new FlowLayout());
        JPanel sbpnl = new JPanel(new FlowLayout());

        URL url = getClass().getClassLoader().getResource(iconPath);

        ImageIcon ic = new ImageIcon(url);
        wpnl.add(new JLabel(ic));
        cpnl.add(new JLabel(message));

        JButton btn = new JButton(btnLbl);
        btn.addActionListener(this);
        stpnl.add(btn);

        prgBar = new JProgressBar();
        prgBar.setStringPainted(true);
        sbpnl.add(minlbl);
        sbpnl.add(prgBar);
        sbpnl.add(maxlbl);
        spnl.add(stpnl);
        spnl.add(sbpnl);

        add(wpnl, BorderLayout.WEST);
        add(cpnl, BorderLayout.CENTER);
        add(spnl, BorderLayout.SOUTH);
        executing = true;
    }

    public boolean getStat(){
        return executing;
    }

    public void setPrgValue(int max){
        setPrgValue(0, max);
    }

    /**
     * The max argument is exclusive: setPrgValue(0, 40) gives a bar range of 0 to 39, with end
     * labels "00" and "39".
     */
    public void setPrgValue(int min, int max){
        prgBar.setMinimum(min);
        prgBar.setMaximum(max - 1);   // max is exclusive
        minlbl.setText(String.format("%02d", min));
        maxlbl.setText(String.format("%02d", max - 1));
    }

    /**
     * Moves the bar and also prints the value on it as two digits, so 7 shows as "07".
     */
    public void setValue(int val){
        prgBar.setValue(val);
        prgBar.setString((String.format("%02d", val)));
    }

    /**
     * Any press of the button clears executing, and nothing in this class sets it back.
     */
    public void actionPerformed(ActionEvent ev){
        executing = false;
    }
}
