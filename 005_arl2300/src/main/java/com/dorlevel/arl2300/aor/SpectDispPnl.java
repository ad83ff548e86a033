/*
 * Shows the spectrum plot in its own resizable frame whose size and position are kept in user
 * preferences. frmEnable(true) restores the stored geometry and shows the frame, while
 * frmEnable(false) or a "SpectDispPnl:...Quit" command saves it and hides the frame. Messages and
 * enable changes go straight to the inner plot panel, and each resize reports the new size to it
 * so its magnification follows the window.
 */
package com.dorlevel.arl2300.aor;

import com.dorlevel.arl2300.local.RcvCom;
import com.dorlevel.arl2300.local.RcvMsg;
import com.dorlevel.arl2300.subpnl.SpectSpanPnl;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

public class SpectDispPnl extends JFrame implements RcvMsg, RcvCom {

	ARL2300 arl;
	SpectSpanPnl pnl;
	SpectDispPnl1 sdp1;
	SpectDispPnl self;
	Point frmPos;

	/**
	 * x_width and y_height are also the minimum frame size kept on resize and the default size
	 * when no preference is stored.
	 */
	public static final int x_width=270; // original display x range
	public static final int y_height=180; // original display y range
	public static final int dRange=120; // default display range
	/**
	 * pNum is the number of spectrum points and the length of the plot panel's data array.
	 */
	public static final int pNum=160; // maximum plot number

	boolean firstContact=false;
	Preferences prefs;

	public SpectDispPnl(SpectSpanPnl lpnl, ARL2300 larl) {
		super("Spectrum");

		arl=larl;
		pnl=lpnl;
		self=this;

		sdp1=new SpectDispPnl1(arl);
		add(sdp1);
		setResizable(true);
		addWindowListener(new WindowListener() {
			@Override
			public void windowOpened(WindowEvent e) {
			}

			@Override
			public void windowClosing(WindowEvent e) {
				// Closing stops the plot panel's mouse handling and unticks the owning span
				// panel's control.
				sdp1.beEnable(false);
				pnl.uncheck();
			}

			@Override
			public void windowClosed(WindowEvent e) {
			}

			@Override
			public void windowIconified(WindowEvent e) {
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
				self.validate();
			}

			@Override
			public void windowActivated(WindowEvent e) {
				self.validate();
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
				self.validate();
			}

		});
		addComponentListener(new ComponentListener() {

			@Override
			public void componentResized(ComponentEvent e) {
				boolean doResize=false;
				int wx=self.getWidth(), hy=self.getHeight();
				// Width and height are raised to at least 270 by 180. The clamped values reach
				// rcvSize before the frame is reset, so a drag to 200x300 reports 270x300 and sets
				// the frame to that size.
				if(wx<x_width) {
					wx=x_width;
					doResize=true;
				}
				if(hy<y_height) {
					hy=y_height;
					doResize=true;
				}
				sdp1.rcvSize(wx, hy);
				if(doResize) {
					self.setSize(wx, hy);
				}
			}

			@Override
			public void componentMoved(ComponentEvent e) {
			}

			@Override
			public void componentShown(ComponentEvent e) {
			}

			@Override
			public void componentHidden(ComponentEvent e) {
			}
		});
		prefs=Preferences.userRoot().node("/ARL2300");
		intcom.add(this);
	}

	@Override
	public void recvmsg(String msg) {
		sdp1.recvmsg(msg);
	}

	@Override
	public void beEnable(boolean enable) {
		sdp1.beEnable(enable);
	}

	public void frmEnable(boolean enable) {
		if(enable) {
			final Thread th=new Thread() {
				@Override
				public void run() {
					// Stored values take priority; without them the frame is 270x180, placed at
					// the main window's east edge and 400 pixels below its north edge.
					int size_x=prefs.getInt("spectDispPnlSizeX", x_width);
					int size_y=prefs.getInt("spectDispPnlSizeY", y_height);
					self.setSize(size_x, size_y);
					int pos_x=prefs.getInt("spectDispPnlPosX", arl.getWindowEast());
					int pos_y=prefs.getInt("spectDispPnlPosY", arl.getWindowNorth()+400);
					frmPos=new Point(pos_x, pos_y);

					self.setLocation(frmPos);
					self.setVisible(true);
				}
			};
			th.start();
		} else {
			// Geometry is written and flushed before the frame is hidden, so the next
			// frmEnable(true) reopens it at the same place and size.
			frmPos=getLocation();
			int pos_x=(int)frmPos.getX();
			int pos_y=(int)frmPos.getY();
			prefs.putInt("spectDispPnlPosX", pos_x);
			prefs.putInt("spectDispPnlPosY", pos_y);
			Dimension dim=this.getSize();
			prefs.putInt("spectDispPnlSizeX", (int)dim.getWidth());
			prefs.putInt("spectDispPnlSizeY", (int)dim.getHeight());
			try {
				prefs.flush();
			}
			catch (BackingStoreException exc) {
				exc.printStackTrace();
			}
			this.setVisible(false);
		}
	}

	@Override
	public void rcvcom(String command) {
		// A command acts only if it starts with "SpectDispPnl:" and ends with "Quit"; it then
		// saves the geometry and hides the frame.
		if(command.startsWith("SpectDispPnl:")) {
			if(command.endsWith("Quit")) {
				frmEnable(false);
			}
		}
	}
}
