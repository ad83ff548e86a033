/*
 * Streams audio from a server over UDP and plays it on the local sound device, using only static
 * state shared by three threads that playstart creates. The sender thread keeps sending the start
 * command, the receiver stores each fixed-length datagram in a 256-slot ring and maps its sequence
 * byte to that slot, and the player walks sequence numbers in order, decodes each packet to 16-bit
 * PCM and writes it to a SourceDataLine, also handing it to the recorder when recording is on.
 * playstop stops and joins the threads.
 */
package com.dorlevel.arl2300.local;

import com.dorlevel.arl2300.snd.ADPCM;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class UDPclient {
	/**
	 * Matches the 256 values of the one-byte sequence number, so a sequence number and a ring slot
	 * wrap together and the sequence byte can index jitt directly.
	 */
	private static final int RBUFSIZ = 256;
	/**
	 * Size of each ring slot and so of the receive buffer; longer datagrams are cut to this size.
	 */
	private static final int ABUFSIZ = 2100;
	/**
	 * Milliseconds playstop waits for each of the sender and player threads to end.
	 */
	private static final int JOIN_TIME = 2500;
	private static final int SAMPLE_BIT = 16; // bits per sample

	/**
	 * Receive timeout in milliseconds; it bounds how long the receiver stays blocked after
	 * thRunning is cleared.
	 */
	private static final int UDPTIMEOUT = 5000;
	private static final String SCOMM = "@p_1";
	private static final String ECOMM = "@q_1";

	private static int dsp_speed = 8000; // sampling rate
	/**
	 * These thresholds are compared with the difference between the newest received timestamp and
	 * the timestamp of the next packet to play; playstart recomputes delayMax, audioLimit and
	 * audioStop from the rate and audioStart.
	 */
	private static int delayMax = 10;
	private static int audioStart = 2;
	private static int audioLimit = 1;
	private static int audioStop = 0;
	/**
	 * Payload bytes expected per packet when autoBufSize is set; rateChange picks it from the
	 * rate.
	 */
	private static int autoPktlen = 800;
	private static int manualPktlen = 800;
	private static boolean autoBufSize = true;

	private static DatagramSocket socket = null;
	private static InetAddress servAddr;
	private static int servPrt;
	private static Thread audioPlayTh, udpRcvTh, udpSndTh;
	/**
	 * Cleared by playstop to end all three thread loops; volatile so each thread sees the change.
	 */
	private static volatile boolean thRunning = false;

	/**
	 * Ring of packet buffers filled by the receiver at index inc; each slot is received into
	 * directly, without copying.
	 */
	private static byte audiobuf[][] = new byte[RBUFSIZ][ABUFSIZ];
	private static SourceDataLine line;
	/**
	 * Holds each slot's payload length after the trailer is stripped.
	 */
	private static int len[] = new int[RBUFSIZ];
	/**
	 * Maps a sequence number to the slot that last held it.
	 */
	private static int jitt[] = new int[RBUFSIZ];
	/**
	 * inc is the next slot the receiver fills and is advanced only by it; outc is the next
	 * sequence number to play, not a slot index.
	 */
	private static int inc = 0, outc = 0;
	private static boolean tStampStat = false;

	static boolean isRec = false;

	private static boolean lmValInc = false;

	private static boolean isULAW = false;
	private static boolean isADPCM = false;

	private static boolean isAudioPlaying = false;

	/**
	 * Timestamps of the last received packet and of the next packet to play, -1 until known.
	 */
	private static long rtimestamp = -1, ptimestamp = -1;

	private static Uqueue uq;
	private static AudioFileRec afr;
	static Queue<byte[]> pb = new LinkedList<>();
	static Queue<Integer> wl = new LinkedList<>();

	public UDPclient() {
		// Construction without a server address ends the whole JVM with status 1.
		System.err.println("Invalid arguments. Abort!");
		System.exit(1);
	}

	public UDPclient(InetAddress srvAddr, int srvPrt, AudioFileRec lafr) {

		servAddr = srvAddr;
		servPrt = srvPrt;

		try {
			// playstart, playstop and the threads use the socket, queue and recorder set by this
			// constructor, so it must run before them; a SocketException is swallowed.
			socket = new DatagramSocket();
			socket.setSoTimeout(UDPTIMEOUT);
		} catch (SocketException s) {
		}

		uq = new Uqueue();

		afr = lafr;

	}

	public static void playstart() {
		// A second call while running does nothing, so only one set of threads exists at a time.
		if (thRunning)
			return;
		thRunning = true;
		for (int i = 0; i < RBUFSIZ; i++) {
			jitt[i] = 0;
			len[i] = 0;
		}
		for (int i = 0; i < RBUFSIZ; i++) {
			for (int j = 0; j < ABUFSIZ; j++) {
				audiobuf[i][j] = 0;
			}
		}
		outc = 0;
		inc = 0;
		uq.initialize();

		// Picks lag thresholds from the rate; at 8000 with audioStart 2, delayMax is 6, so
		// decimation starts at a lag of 5 and ends at a lag of 2 or less.
		switch (dsp_speed) {
		case 2000:
		case 4000:
			delayMax = audioStart + 4;
			audioLimit = 1;
			audioStop = 0;
			break;
		case 8000:
			delayMax = audioStart + 4;
			audioLimit = 1;
			audioStop = 0;
			break;
		case 16000:
			// At 16000 audioStart is capped at 8; for example audioStart 7 gives delayMax 9, while
			// 4 gives 8.
			if (audioStart > 8) {
				audioStart = 8;
				delayMax = 10;
			} else if (audioStart < 6) {
				delayMax = audioStart + 4;
			} else {
				delayMax = audioStart + 2;
			}
			audioLimit = 1;
			audioStop = 0;
			break;
		case 44100:
			delayMax = 4;
			audioLimit = 1;
			audioStop = -1;
			break;
		default:
			// Other rates, such as 22050, cap audioStart at 6; for example 5 gives delayMax 7, and
			// so does 3.
			if (audioStart > 6) {
				audioStart = 6;
				delayMax = 8;
			} else if (audioStart < 4) {
				delayMax = audioStart + 4;
			} else {
				delayMax = audioStart + 2;
			}
			audioLimit = 1;
			audioStop = 0;
			break;
		}

		audioPlayTh = new Thread() {
			@Override
			public void run() {
				aplay(); // AudioPlayTh
			}
		};
		udpRcvTh = new Thread() {
			@Override
			public void run() {
				dataReceive(); // UDP data receive
			}
		};
		udpSndTh = new Thread() {
			@Override
			public void run() {
				sendCommand(); // UDP send command
			}
		};

		// Recoder Setup
		afr.setParams(pb, wl, false);

		// Thread start
		audioPlayTh.start();
		udpRcvTh.start();
		udpSndTh.start();
		afr.starts();
	}

	public static void playstop() {
		// The stop command is sent even when no threads are running, so the socket must still be
		// open; quit closes it only afterwards.
		byte endComm[] = ECOMM.getBytes();
		DatagramPacket endPacket = new DatagramPacket(endComm, endComm.length, servAddr, servPrt);
		try {
			socket.send(endPacket);
		} catch (IOException exc1) {
			exc1.printStackTrace();
		}
		endPacket = null;

		if (thRunning) {
			// Cleared before the interrupts, so a thread woken from sleep sees it false and leaves
			// its loop.
			thRunning = false;
			try {
				afr.recStop();

				udpSndTh.interrupt();
				audioPlayTh.interrupt();
				udpRcvTh.interrupt();

				udpRcvTh.join(); // returns from its receive within the socket timeout
				udpRcvTh = null;
				// The sender and player get at most JOIN_TIME each; the receiver is joined without
				// limit.
				udpSndTh.join(JOIN_TIME);
				udpSndTh = null;
				audioPlayTh.join(JOIN_TIME);
				audioPlayTh = null;

			} catch (InterruptedException e) {
			}
		}
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
		}
		// Timestamps return to -1 so delayTimeDisplay shows 0 until the next start.
		ptimestamp = -1;
		rtimestamp = -1;
		outc = 0;
		inc = 0;
		uq.initialize();
	}

	public static void quit() {
		playstop();
		socket.close();
		socket = null;
	}

	public static void tStampStatSet(boolean tstat) {
		tStampStat = tstat;
	}

	public static void lmValIncStat(boolean lm) {
		lmValInc = lm;
	}

	public static void setStartTime(int time) {
		audioStart = time;
	}

	/**
	 * Unlisted rates leave dsp_speed, delayMax and autoPktlen unchanged, and the delayMax set here
	 * is replaced when playstart next runs. Sizes follow the rate: 800 raw bytes at 8000 are 400
	 * 16-bit samples, 50 ms, and 200 ADPCM or 400 u-law bytes also decode to 400 samples at 8000.
	 */
	public static void rateChange(int speed) {
		switch (speed) {
		case 2000:
			if (autoBufSize) {
				autoPktlen = 200;
			}
			delayMax = 10;
			dsp_speed = speed;
			break;
		case 4000:
			if (autoBufSize) {
				autoPktlen = 400;
			}
			delayMax = 10;
			dsp_speed = speed;
			break;
		case 8000:
			if (autoBufSize) {
				autoPktlen = 800;
			}
			delayMax = 10;
			dsp_speed = speed;
			break;
		case 16000:
			if (autoBufSize) {
				autoPktlen = 1200;
			}
			delayMax = 8;
			dsp_speed = speed;
			break;
		case 22050:
			if (autoBufSize) {
				autoPktlen = 1200;
			}
			delayMax = 6;
			dsp_speed = speed;
			break;
		default:
			break; // other rates are ignored
		}
	}

	public static void setAudioBufSize(String com1) {
		// Text starting with AUTO selects the rate-based size; other text must be a number, else
		// 800 is used. dataReceive reads the size once at thread start, so a change applies from
		// the next playstart.
		if (com1.indexOf("AUTO") == 0) {
			autoBufSize = true;
		} else {
			autoBufSize = false;
			try {
				manualPktlen = Integer.parseInt(com1);
			} catch (NumberFormatException e) {
				manualPktlen = 800;
			}
		}
	}

	public static int getAudioBufSize() {
		if (autoBufSize) {
			return (autoPktlen);
		} else {
			return (manualPktlen);
		}
	}

	/**
	 * Lag plus one, or 0 while either timestamp is unknown or the player is ahead; received 105
	 * and played 100 give 6.
	 */
	public static long delayTimeDisplay() {
		if ((rtimestamp < 0) || (ptimestamp < 0)) {
			return 0;
		}
		if (rtimestamp < ptimestamp) {
			return 0;
		}
		long diff = rtimestamp - ptimestamp;
		return (diff + 1);
	}

	public static boolean getAudioPlayProcessStat() {
		return (thRunning);
	}

	public static boolean getAudioPlaying() {
		return (isAudioPlaying);
	}

	public static void setRecord(boolean stat) {
		isRec = stat;
	}

	public static void setStream(FileOutputStream lfos) {
		afr.setStream(lfos);
	}

	public static int getRate() {
		// Rates 4000 and 2000 are carried compressed and always played at 8000, as aplay also
		// does.
		if (dsp_speed == 4000) {
			return (8000);
		}
		if (dsp_speed == 2000) {
			return (8000); // G.721
		}
		return dsp_speed;
	}

	public static void setULAW(boolean stat) {
		isULAW = stat;
	}

	public static boolean getULAW() {
		return isULAW;
	}

	public static void setADPCM(boolean stat) {
		isADPCM = stat;
	}

	public static boolean getADPCM() {
		return isADPCM;
	}

	static void sendCommand() { // sends the start command every 2s at first,
								// then every 30s while running
		byte sendComm[] = SCOMM.getBytes();
		DatagramPacket sendPacket = new DatagramPacket(sendComm, sendComm.length, servAddr, servPrt);

		// cnt counts down from 10 and is tested after each send, so the fast phase sends 11 times,
		// about 22 s, before the 30 s phase.
		int cnt = 10;
		while (thRunning) {
			try {
				socket.send(sendPacket);
			} catch (IOException e) {
			}
			try {
				// playstop's interrupt ends this sleep early so the loop test sees thRunning
				// false.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			if (cnt < 1) {
				break;
			}
			cnt--;
		}
		while (thRunning) {
			try {
				socket.send(sendPacket);
			} catch (IOException e) {
			}
			try {
				// Without the interrupt this 30 s sleep would outlast JOIN_TIME.
				Thread.sleep(30000);
			} catch (InterruptedException e) {
			}
		}
		sendPacket = null;
	} // thread end

	static void dataReceive() {

		int pktlen;
		// Read once, so the expected length stays fixed for this thread's life.
		if (autoBufSize) {
			pktlen = autoPktlen;
		} else {
			pktlen = manualPktlen;
		}
		DatagramPacket recvPacket = new DatagramPacket(new byte[ABUFSIZ], ABUFSIZ);

		long tstmp = -1;
		rtimestamp = -1;
		recvPacket.setData(audiobuf[inc]);
		uq.initialize();

		// sp is the trailer size: one sequence byte, then a 4-byte timestamp when enabled, plus 9
		// more bytes with the level meter; an 800-byte payload with timestamps arrives as 805
		// bytes with the sequence byte at offset 800.
		int sp = 1; // timegap=NO
		if (tStampStat) {
			sp = sp + 4; // timegap=YES
		}
		if (lmValInc) {
			sp = sp + 9; // LevelMeter=YES
		}

		while (thRunning) {
			try {
				socket.receive(recvPacket);
				// Only the sender address is checked, not the port.
				if (!recvPacket.getAddress().equals(servAddr)) {
					System.err.println("Received packet from an unknown source.");
					continue;
				}
			} catch (IOException ex) {
				System.err.println("socket.receive(packet): timeout!");
			}

			// Any other length is dropped without advancing inc, so the slot is reused.
			int length = recvPacket.getLength();
			if (length != (pktlen + sp)) {
				System.err.print("audioPacketLength=" + length + ", ");
				System.err.println("expect length=" + (pktlen + sp));
				continue;
			}

			len[inc] = length; // for audio buffer

			audiobuf[inc] = recvPacket.getData();

			if (tStampStat) { // timegap = YES
				// Little-endian unsigned 32-bit value built in a long so a high top byte cannot
				// make it negative.
				tstmp = audiobuf[inc][len[inc] - sp + 1] & 0xff;
				tstmp = tstmp + (long) (audiobuf[inc][len[inc] - sp + 2] & 0xff) * 256;
				tstmp = tstmp + (long) (audiobuf[inc][len[inc] - sp + 3] & 0xff) * 65536;
				tstmp = tstmp + (long) (audiobuf[inc][len[inc] - sp + 4] & 0xff) * 16777216;
				rtimestamp = tstmp;
			}

			// Once the trailer is stripped, the player finds the sequence byte at offset len and
			// the timestamp at len+1 to len+4.
			int seqelem = audiobuf[inc][len[inc] - sp] & 0xff; // sequence
																		// number
																		// maximum
																		// is
																		// 255;
			len[inc] = len[inc] - sp; // packet length gap

			// A new sequence number records its slot in jitt and advances inc; a repeat leaves
			// inc, so the next datagram overwrites the repeat's slot.
			if (!uq.isReceived(seqelem)) {
				jitt[seqelem] = inc;
				inc = (inc + 1) % RBUFSIZ;
				uq.received(seqelem);
			} else { // There must be not to store even if it receives same
						// sequence
						// number packet.
				int stckNum = uq.getStack();
				Date dateNow = new Date();
				System.err.print(dateNow.toString() + ":");
				System.err.print(seqelem + ", duplication packet received :");
				System.err.println(stckNum);
				// Above 244 (RBUFSIZ - 12) uq is reinitialised.
				if (stckNum > RBUFSIZ - 12) {
					uq.initialize();
				}
			}
			// Points the packet at the slot inc now names: the next slot after a new packet, the
			// same slot after a duplicate.
			recvPacket.setData(audiobuf[inc]);
		}
		recvPacket = null;
	} // thread end

	/* audio play loop */
	static void aplay() { // audio play loop

		byte[] decompbuf = new byte[ABUFSIZ * 4];
		byte[] rplaybuf = new byte[ABUFSIZ * 4];
		long tstmp = -1;
		ptimestamp = -1;

		int stat = 0; // 0:normal 1:decimation
		System.err.print("Start audio at ");
		System.err.println(new Date().toString());

		// Decoding is chosen once per thread start from dsp_speed and the flags, so changing them
		// while running has no effect until the next playstart.
		int compress = 0; // 0=non compression
		int rate;
		if (dsp_speed == 4000) {
			if (isULAW) {
				compress = 1; // u-law
				System.err.println("G.711(u-law) audio compression used.");
			} else {
				compress = 0;
				System.err.println("No audio compression used.");
			}
			rate = 8000;
		} else {
			if (dsp_speed == 2000) {
				if (isADPCM) {
					compress = 2; // ADPCM
					ADPCM.g72x_init_state();
					System.err.println("G.721(ADPCM 32Kbps) audio compression used.");
				} else {
					compress = 0;
					System.err.println("No audio compression used.");
				}
				rate = 8000;
			} else {
				rate = dsp_speed;
				compress = 0;
				System.err.println("No audio compression used.");
			}
		}
		// Output is always signed 16-bit little-endian mono; u-law input is converted to it at
		// 8000.
		AudioFormat rawfmt = new AudioFormat(rate, SAMPLE_BIT, 1, true, false);
		AudioFormat ulawfmt = new AudioFormat(AudioFormat.Encoding.ULAW, 8000, 8, 1, 1, 8000, false);

		AudioInputStream ulawStrm = null, rawStrm;
		line = null;

		DataLine.Info lineInfo = new DataLine.Info(SourceDataLine.class, rawfmt);
		// If no line is available, line stays null and the loop still consumes packets without
		// sound.
		try {
			line = (SourceDataLine) AudioSystem.getLine(lineInfo);
			line.open(rawfmt);
			line.start();
		} catch (LineUnavailableException e) {
			System.err.println("AudioSystem not found.");
			if (line != null) {
				line.close();
				line = null;
			}
		}

		while (thRunning) {
			System.err.print(""); // prints nothing; left in the loop on purpose

			// Reads the timestamp of the packet holding sequence outc, the next to play.
			if (tStampStat) { // timegap = YES
				tstmp = audiobuf[jitt[outc]][len[jitt[outc]] + 1] & 0xff;
				tstmp = tstmp + (long) (audiobuf[jitt[outc]][len[jitt[outc]] + 2] & 0xff) * 256;
				tstmp = tstmp + (long) (audiobuf[jitt[outc]][len[jitt[outc]] + 3] & 0xff) * 65536;
				tstmp = tstmp + (long) (audiobuf[jitt[outc]][len[jitt[outc]] + 4] & 0xff) * 16777216;
				ptimestamp = tstmp;
			}

			long difft = rtimestamp - ptimestamp;

			if (isAudioPlaying) {

				// A lag below audioLimit means nothing newer has arrived than the packet about to
				// play, so the player waits 5 ms and retries.
				if (difft < audioLimit) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
					}
					continue;
				}

				if (difft <= audioStop) {
					System.err.print("audio true->false : " + (new Date()));
					System.err.print(" ");
					isAudioPlaying = false;
				}

				switch (stat) {
				case 1: // now delay mode
					if (difft <= audioStart) {
						stat = 0; // return to normal mode
						System.err.println("End: audio decimation mode at " + (new Date().toString()));
					}
					break;
				default: // now normal mode
					if (difft >= (delayMax - 1)) {
						stat = 1; // change to decimation mode
						System.err.println("Start: audio decimation mode at " + (new Date().toString()));
					}
					break;
				}

				try {
					// An unreceived sequence number is still played from whatever slot jitt last
					// gave it, replaying older audio.
					if (uq.isReceived(outc) == false) {
						System.err.print("repeat play " + outc);
						System.err.println(" at " + (new Date()));
					}

					int wlen = len[jitt[outc]]; // packet payload length

					byte[] playbuf;

					if (compress == 1) { // Decode G.711 u-law -> 16bit audio
						ByteArrayInputStream bis = new ByteArrayInputStream(audiobuf[jitt[outc]]);
						ulawStrm = new AudioInputStream(bis, ulawfmt, wlen);
						rawStrm = AudioSystem.getAudioInputStream(rawfmt, ulawStrm);
						int rlen;
						do {
							rlen = rawStrm.read(decompbuf, 0, decompbuf.length);
						} while (rlen > 0);
						// 8-bit u-law decodes to two bytes per sample.
						wlen = wlen * 2;
						playbuf = decompbuf;
					} else if (compress == 2) { // Decode G.721 ADPCM 32kbps ->
												// 16bit audio
						for (int i = 0; i < wlen; i++) {
							// Each input byte yields two 16-bit samples stored little-endian, 4
							// output bytes, so 200 bytes become 800.
							int res = ADPCM.g721_decoder(audiobuf[jitt[outc]][i], false); // 4bit
																							// decode
																							// Lo
							decompbuf[4 * i] = (byte) (res & 0xff);
							decompbuf[4 * i + 1] = (byte) ((res & 0xff00) >> 8);
							res = ADPCM.g721_decoder(audiobuf[jitt[outc]][i], true); // 4bit
																						// decode
																						// Hi
							decompbuf[4 * i + 2] = (byte) (res & 0xff);
							decompbuf[4 * i + 3] = (byte) ((res & 0xff00) >> 8);
						}
						wlen = wlen * 4;
						playbuf = decompbuf;
					} else {
						playbuf = audiobuf[jitt[outc]];
					}

					int plen = wlen;
					if (stat == 1) { // decimation: drop samples at fixed
										// offsets 399, 799 and 1199
						int j = 0;
						// Each hit also steps j back, so bytes i-1 and i, one whole sample at an
						// even offset, are dropped; 800 bytes give 798 and 1600 give 1594.
						for (int i = 0; i < wlen; i++) {
							if ((i == 399) || (i == 799) || (i == 1199)) {
								plen = plen - 2;
								j--;
							} else {
								rplaybuf[j] = playbuf[i];
								j++;
							}
						}
					} else {
						int j = 0;
						for (int i = 0; i < wlen; i++) {
							rplaybuf[j] = playbuf[i];
							j++;
						}
					}

					if (line != null) {
						line.write(rplaybuf, 0, plen); // output to audio device
					}
					// Reached only after a successful write; if an exception is caught first, outc
					// stays and the same packet is attempted again on the next pass.
					uq.played(outc);
					outc = (outc + 1) % RBUFSIZ; // init for new packet

					if (isRec) {
						// The recorder gets the decoded data at full length, before any
						// decimation.
						afr.fileRecQue(playbuf, wlen);
					}
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException ex) {
					System.err.println("ArrayIndexOutOfBoundsException");
				} catch (IOException e) {
					System.err.println("IOException");
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}

			}

			else // now isAudioPlaying=false
			{
				stat = 0;

				// Playback stays off until both timestamps reach 30; slots not filled since
				// playstart read 0.
				if ((rtimestamp < 30) || (ptimestamp < 30)) {
					isAudioPlaying = false;
					continue;
				}

				if (difft > (60 * 24 * 60)) // over 1 day
				{
					isAudioPlaying = false;
					continue;
				}

				// Starts once the lag reaches audioStart, e.g. 2 by default; the continue re-reads
				// the timestamp before the first packet is played.
				if (difft > (audioStart - 1)) { // add 1 sample tolerant
					System.err.print("audio false->true : " + (new Date()));
					System.err.print(" ");
					System.err.print("rcv=" + rtimestamp + ",ply=" + ptimestamp);
					System.err.print(" ");
					System.err.println("stack=" + uq.getStack());
					isAudioPlaying = true;
					continue;
				}

				isAudioPlaying = false;
			}

		} // while end

		if (line != null) {
			// drain lets queued audio finish before the line is stopped and closed.
			line.drain(); // play pending audio
			line.stop();
			line.flush();
			line.close();
			line = null;
		}
		isAudioPlaying = false;

	} // thread end

} // class end
