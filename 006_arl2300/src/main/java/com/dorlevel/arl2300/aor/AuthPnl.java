/*
 * Holds the connection credentials and ports in four text fields plus a password-memory checkbox,
 * and hands them out through an array the caller supplies. The constructors and setAuthInfo fill
 * the fields and tick the checkbox only when the password is non-empty. beEnable locks the four
 * fields but leaves the checkbox alone.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvMsg;

import javax.swing.JLabel;
import javax.swing.JPanel;

class AuthPnl extends JPanel implements RcvMsg
{
	private UserField user;
	private PassField pass;
    private TCPField tcp;
    private UDPField udp;
	private PassMemCheck pck;

	public AuthPnl()
	{
		user = new UserField();
		pass = new PassField();
        tcp = new TCPField();
        udp = new UDPField();
        pck = new PassMemCheck();
		
		add(new JLabel("User ", JLabel.RIGHT));
		add(user);
		add(new JLabel("Password ", JLabel.RIGHT));
		add(pass);
		add(pck);
        add(new JLabel("TCP ", JLabel.RIGHT));
        add(tcp);
        add(new JLabel("UDP ", JLabel.RIGHT));
        add(udp);
	}
	
	/**
	 * Parameter order is user, password, TCP, UDP; a null password throws NullPointerException at
	 * pas.length().
	 */
	public AuthPnl(String usr, String pas, String tcps, String udps)
	{
		this();
		user.setText(usr);
		pass.setText(pas);
        tcp.setText(tcps);
        udp.setText(udps);
		if(pas.length()>0)
			pck.setSelected(true);
		else
			pck.setSelected(false);
	}
	
	public void recvmsg(String msg) { }
	
    @Override
	public void beEnable(boolean stat)
	{
		// Inverted: passing true disables the fields.
		user.setEnabled(!stat);
		pass.setEnabled(!stat);
        tcp.setEnabled(!stat);
        udp.setEnabled(!stat);
	}
	
	public void getAuthInfo(String[] authinfo)
	{
		// The array needs at least four slots; every value is trimmed, and the password is rebuilt
		// from its char array.
		authinfo[0] = user.getText().trim();  // for User	
		authinfo[1] = new String(pass.getPassword()).trim(); // for Password
        authinfo[2] = tcp.getText().trim(); // for TCP
        authinfo[3] = udp.getText().trim(); // for UDP
	}
	
	/**
	 * The order here differs from the constructor: user, TCP, UDP, then password.
	 */
	public void setAuthInfo(String us, String tp, String up, String ps)
	{
		user.setText(us);
        tcp.setText(tp);
        udp.setText(up);
        pass.setText(ps);
		if(ps.length() > 0)
			pck.setSelected(true);
		else
			pck.setSelected(false);
	}
	
	boolean isMemory()
	{
		return pck.isSelected();
	}
}
