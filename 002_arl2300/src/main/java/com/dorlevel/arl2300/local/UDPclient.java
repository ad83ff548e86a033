/*
 * Receives a stream of audio packets from a server over UDP and plays it on the local sound
 * output, optionally also writing the played PCM to a file. playstart clears the shared buffers,
 * derives playback delay thresholds from the sample rate and start delay, and starts three
 * threads; playstop sends the end command, stops and joins them, and resets the counters.
 * sendCommand repeats the start command to the server. dataReceive stores each valid packet in a
 * 256-slot ring at index inc and records that slot in jitt under the packet's one-byte sequence
 * number. aplay walks sequence numbers with outc, decodes u-law or ADPCM when selected, and writes
 * to a SourceDataLine. All state is static, so every instance shares one socket and one set of
 * buffers, and thRunning and rtimestamp are volatile because several threads read them.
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
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class UDPclient {

	// バッファサイズ
	private static final int RBUFSIZ = 256;
	/**
	 * Each slot holds one received datagram, so pktlen plus the trailer bytes sp must not exceed
	 * 2100, otherwise the length check rejects every packet.
	 */
	private static final int ABUFSIZ = 2100;

	// サーバ側へのコマンド
	private static final String SCOMM = "@p_1";
	private static final String ECOMM = "@q_1";

	private static int dsp_speed = 8000; // sampling rate (Hz)
	/**
	 * These limits are compared against difft, the timestamp gap between the newest received
	 * packet and the one being played; playstart recomputes delayMax, audioLimit and audioStop
	 * from dsp_speed and audioStart.
	 */
	private static int delayMax = 10;
	private static int audioStart = 2;
	private static int audioLimit = 1;
	private static int audioStop = 0;
	/**
	 * Payload bytes per packet in auto mode, set by rateChange; 800 matches the 8000 Hz case.
	 */
	private static int autoPktlen = 800;

	private static DatagramSocket socket = null;
	private static InetAddress servAddr;
	private static int servPrt;
	private static Thread audioPlayTh;
	private static Thread udpRcvTh;
	private static Thread udpSndTh;

	private static volatile boolean thRunning = false;

	// 受信バッファ
	private static byte[][] audiobuf = new byte[RBUFSIZ][ABUFSIZ];
	private static byte[] playbuf;
	private static SourceDataLine line;

	/**
	 * len holds each slot's payload length once the trailer is stripped. jitt maps a one-byte
	 * sequence number (0..255, the same range as RBUFSIZ) to the slot where that packet landed, so
	 * playback follows sequence order even when packets arrive out of order.
	 */
	private static int[] len = new int[RBUFSIZ];
	private static int[] jitt = new int[RBUFSIZ];
	
	/**
	 * inc is the next slot dataReceive fills; outc is the next sequence number aplay plays, not a
	 * slot index.
	 */
	private static int inc = 0;
	private static int outc = 0;

	private static boolean tStampStat = false;
	private static boolean isRec = false;

	private static boolean isULAW = false;
	private static boolean isADPCM = false;
	private static boolean isAudioPlaying = false;

	/**
	 * rtimestamp is the timestamp of the latest accepted packet, written by the receiver and read
	 * by the player; ptimestamp belongs to the packet being played. Both stay -1 until known.
	 */
	private static volatile long rtimestamp = -1;
	private static long ptimestamp = -1;
	private static Uqueue uq;

	private static FileOutputStream fos;

	/**
	 * Without a server address there is nothing to contact, so the process exits with status 1.
	 */
	public UDPclient() {
		System.err.println("Invalid arguments. Abort!");
		System.exit(1);
	}

	public UDPclient(InetAddress serverAddress, int serverPort) {
		servAddr = serverAddress;
		servPrt = serverPort;
		try {
			socket = new DatagramSocket();
			// The timeout bounds every receive to UDPTIMEOUT ms, which lets the receiver loop see
			// thRunning turn false.
			socket.setSoTimeout(UDPTIMEOUT);
		} catch (SocketException e) {
		}
		uq = new Uqueue();
		// random intervals for skipping packets when the playback delay grows too large
		Random rdm = new Random(new Date().getTime());
		// rnd0 entries fall in 63..314 and rnd1 entries in 23..113; aplay uses them as the number
		// of packets played between two skipped packets.
		for (int i = 0; i < 80; i++) {
			rnd0[i] = rdm.nextInt(252) + 63;
			rnd1[i] = rdm.nextInt(91) + 23;
		}
	}

	/**
	 * If playback is already running, this only logs. Buffers, counters and uq are cleared before
	 * the threads start, so the player never sees data from an earlier session.
	 */
	public static void playstart() {
		if (!thRunning) {
			thRunning = true;
			for (int i = 0; i < RBUFSIZ; i++) {
				jitt[i] = len[i] = 0;
			}
			for (int i = 0; i < RBUFSIZ; i++) {
				for (int t = 0; t < ABUFSIZ; t++) {
					audiobuf[i][t] = 0;
				}
			}
			outc = inc = 0;
			uq.initialize();
			isAudioPlaying = false;

			// オーディオ再生遅延調整
			switch (dsp_speed) {
			case 2000:
			case 4000:
			case 8000:
				// Example: audioStart 2 gives delayMax 6, so aplay starts skipping once the
				// receiver is 5 timestamp units ahead.
				delayMax = audioStart + 4;
				audioLimit = 1;
				audioStop = 0;
				rnd = rnd1;
				break;
			case 16000:
				// audioStart is capped at 8 for 16 kHz. For example, audioStart 7 gives delayMax 9
				// and audioStart 3 gives 7.
				if (audioStart > 8) {
					audioStart = 8;
					delayMax = 10;
				} else {
					if (audioStart < 6) {
						delayMax = audioStart + 4;
					} else {
						delayMax = audioStart + 2;
					}
				}
				audioLimit = 1;
				audioStop = 0;
				rnd = rnd1;
				break;
			case 44100:
				// At 44.1 kHz the limits do not depend on audioStart, and the larger rnd0 counts
				// make skips rarer.
				delayMax = 4;
				audioLimit = 1;
				audioStop = -1;
				rnd = rnd0;
				break;
			// Covers 22050 and any other rate; here audioStart is capped at 6.
			default:
				if (audioStart > 6) {
					audioStart = 6;
					delayMax = 8;
				} else {
					if (audioStart < 4) {
						delayMax = audioStart + 4;
					} else {
						delayMax = audioStart + 2;
					}
				}
				audioLimit = 1;
				audioStop = 0;
				rnd = rnd0;
				break;
			}

			// Fresh threads are created on each start, since a Thread can be started only once.
			audioPlayTh = new Audioplay();
			udpRcvTh = new UDPreceive();
			udpSndTh = new UDPsend();
			audioPlayTh.start();
			udpRcvTh.start();
			udpSndTh.start();
		} else {
			System.err.println("audioplay has started.");
		}
	}

	/**
	 * The end command is sent even when playback is not running.
	 */
	public static void playstop() {
		byte[] endComm = ECOMM.getBytes();
		DatagramPacket endPacket = new DatagramPacket(endComm, endComm.length,
				servAddr, servPrt);
		try {
			socket.send(endPacket);
		} catch (IOException exc1) {
			exc1.printStackTrace();
		}
		endPacket = null;
		if (thRunning) {
			thRunning = false;
			try {
				udpSndTh.interrupt();
				audioPlayTh.interrupt();
				udpRcvTh.interrupt();

				udpRcvTh.join(); // returns from its receive within the socket timeout
				// The other two threads may be sleeping; interrupt wakes them, and the joins wait
				// at most JOIN_TIME ms for each.
				udpSndTh.join(JOIN_TIME);
				audioPlayTh.join(JOIN_TIME);
			} catch (InterruptedException exc) {
				System.err.println("Threads have interrupted.");
			}
		} else {
			System.err.println("audioplay is not playing.");
		}
		try {
			// Pauses 1500 ms (JOIN_TIME * 3 / 5), then clears the timestamps so delayTimeDisplay
			// reports 0, and the next playstart begins from slot 0.
			Thread.sleep(JOIN_TIME * 3 / 5);
		} catch (InterruptedException e) {
		}
		ptimestamp = -1;
		rtimestamp = -1;
		outc = inc = 0;
		uq.initialize();
	}

	/**
	 * Stops playback first, because playstop needs the socket to send the end command.
	 */
	public static void quit() {
		playstop();
		socket.close();
		socket = null;
	}

	public static void tStampStatSet(boolean tstat) {
		tStampStat = tstat;
	}

	/**
	 * dataReceive reads this flag only once, when it computes the trailer size, so set it before
	 * playstart.
	 */
	public static void lmValIncStat(boolean lm) {
		lmValInc = lm;
	}

	public static void setStartTime(int time) {
		audioStart = time;
		System.err.println("set audioStart=" + audioStart);
	}

	/**
	 * Only the listed rates change anything; other values are ignored. playstart replaces the
	 * delayMax set here with its own calculation, and autoPktlen changes only in auto mode, so
	 * manual sizes are kept.
	 */
	public static void rateChange(int speed) {
		switch (speed) {
		case 2000:
			if (autoBufSize)
				autoPktlen = 200;
			delayMax = 10;
			dsp_speed = speed;
			break;
		case 4000:
			if (autoBufSize)
				autoPktlen = 400;
			delayMax = 10;
			dsp_speed = speed;
			break;
		case 8000:
			if (autoBufSize)
				autoPktlen = 800;
			delayMax = 10;
			dsp_speed = speed;
			break;
		case 16000:
			if (autoBufSize)
				autoPktlen = 1200;
			delayMax = 8;
			dsp_speed = speed;
			break;
		case 22050:
			if (autoBufSize)
				autoPktlen = 1200;
			delayMax = 6;
			dsp_speed = speed;
			break;
		default:
			break;
		}
	}

	private static boolean autoBufSize = true;
	private static int manualPktlen = 800;

	/**
	 * A string starting with AUTO selects auto mode. Anything else is parsed as a byte count,
	 * falling back to 800 on a parse error.
	 */
	public static void setAudioBufSize(String com1) {
		if (com1.indexOf("AUTO") == 0) {
			autoBufSize = true;
			System.err.println("audioBufSize is auto.");
		} else {
			autoBufSize = false;
			try {
				manualPktlen = Integer.parseInt(com1);
			} catch (NumberFormatException e) {
				manualPktlen = 800;
				System.err.println("DEBUG:UDPclient:setAudioBufSize()");
			}
			System.err.println("audioBufSize is manual: " + manualPktlen);
		}
	}

	/**
	 * dataReceive reads the size once when it starts, so a change takes effect on the next
	 * playstart.
	 */
	public static int getAudioBufSize() {
		if (autoBufSize)
			return autoPktlen;
		else
			return manualPktlen;
	}

	/**
	 * Returns the receive-to-play timestamp gap plus one (for example, 1003 - 1000 gives 4). It
	 * returns 0 when either timestamp is unknown or the player is ahead.
	 */
	public static long delayTimeDisplay() {
		long diff;

		if (rtimestamp >= 0 && ptimestamp >= 0) {
			if (rtimestamp < ptimestamp) {
				return 0;
			}
			diff = rtimestamp - ptimestamp;
			diff++;
			return diff;
		} else {
			return 0;
		}
	}

	public static boolean getAudioPlayProcessStat() {
		return thRunning;
	}

	public static boolean getAudioPlaying() {
		return isAudioPlaying;
	}

	public static void setRecord(boolean stat) {
		isRec = stat;
	}

	public static void setStream(FileOutputStream lfos) {
		fos = lfos;
	}

	/**
	 * aplay plays both 4000 and 2000 at 8000 Hz, so callers get the real playback rate.
	 */
	public static int getRate() {
		if (dsp_speed == 4000) {
			return 8000;
		} else if (dsp_speed == 2000) {
			return 8000;
		} else {
			return dsp_speed;
		}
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

	private static final int UDPTIMEOUT = 5000;
	private static final int JOIN_TIME = 2500;

	private static final int SAMPLE_BIT = 16;

	private static int[] rnd0 = new int[80];
	private static int[] rnd1 = new int[80];
	private static int[] rnd;
	private static boolean lmValInc = false;

	/**
	 * Sends the start command every 2 seconds, 11 times in total (times counts from 10 down to 0
	 * before the break), then every 30 seconds while running. Send failures are ignored and
	 * sending simply continues.
	 */
	static void sendCommand() {
		byte[] sendComm = SCOMM.getBytes();
		DatagramPacket sendPacket = new DatagramPacket(sendComm,
				sendComm.length, servAddr, servPrt);
		int times = 10;
		while (thRunning) {
			try {
				socket.send(sendPacket);
			} catch (IOException e) {
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			if (times-- < 1)
				break;
		}
		while (thRunning) {
			try {
				socket.send(sendPacket);
			} catch (IOException e) {
			}
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
			}
		}
		sendPacket = null;

	}

	/**
	 * Expected datagram: pktlen payload bytes, one sequence byte, a 4-byte timestamp if
	 * tStampStat, and 9 more bytes if lmValInc. Example: auto mode at 8000 Hz with both flags
	 * gives 800 + 1 + 4 + 9 = 814 bytes; any other length is logged and dropped.
	 */
	static void dataReceive() {
		int pktlen;
		if (autoBufSize)
			pktlen = autoPktlen;
		else
			pktlen = manualPktlen;
		DatagramPacket recvPacket;
		recvPacket = new DatagramPacket(new byte[ABUFSIZ], ABUFSIZ);
		int seqelem; // sequence# of received packet element
		int length;
		int sp;
		long tstmp = -1;
		rtimestamp = -1;
		int stckNum;
		Date dateNow;

		// The packet receives straight into the current ring slot, so no copy is needed.
		recvPacket.setData(audiobuf[inc]);
		uq.initialize();

		sp = 1;
		if (tStampStat) {
			sp += 4;
		}
		if (lmValInc) {
			sp += 9;
		}

		while (thRunning) {
			try {
				socket.receive(recvPacket);
				// Datagrams from any host other than the server are ignored.
				if (!recvPacket.getAddress().equals(servAddr)) {
					System.err
							.println("Received packet from an unknown source.");
					continue;
				}
			} catch (IOException ex) { // timeout error or connection lost
				System.err.println("socket.receive(packet): timeout!");
			}
			length = recvPacket.getLength();
			if (length != (pktlen + sp)) {
				System.err.print("audioPacketLength=" + length + ", ");
				System.err.println("expect length=" + (pktlen + sp));
				continue;
			}
			len[inc] = length;
			audiobuf[inc] = recvPacket.getData();
			if (tStampStat) {
				// The timestamp is the four bytes after the sequence byte, least significant byte
				// first.
				tstmp = (audiobuf[inc][(len[inc] - sp) + 1] & 0xff);
				tstmp += ((long) (audiobuf[inc][(len[inc] - sp) + 2] & 0xff) << 8);
				tstmp += ((long) (audiobuf[inc][(len[inc] - sp) + 3] & 0xff) << 16);
				tstmp += ((long) (audiobuf[inc][(len[inc] - sp) + 4] & 0xff) << 24);
				rtimestamp = tstmp;
			}
			seqelem = audiobuf[inc][len[inc] - sp] & 0xff;

			// From here on len holds only the payload length; aplay relies on this to find the
			// timestamp at len + 1.
			len[inc] = len[inc] - sp;
			// A new sequence number claims the slot and advances inc. A duplicate leaves inc
			// unchanged, so the next receive overwrites the same slot.
			if (!uq.isReceived(seqelem)) {
				jitt[seqelem] = inc;
				inc = (inc + 1) % RBUFSIZ;
				uq.received(seqelem);
			} else {
				stckNum = uq.getStack();
				dateNow = new Date();
				System.err.print(dateNow.toString() + ":");
				System.err.print(seqelem + ", duplication packet received :");
				System.err.println(stckNum);
				// uq is reset once its stack count exceeds 244 (RBUFSIZ - 12).
				if (stckNum > (RBUFSIZ - 12)) {
					uq.initialize();
				}
			}
			recvPacket.setData(audiobuf[inc]);
		}
		recvPacket = null;
		System.err.println("UDPreceive's thread has stopped");
	}

	/**
	 * Decodes and plays packets in sequence order. dsp_speed 4000 with u-law gives compress 1, and
	 * 2000 with ADPCM gives compress 2; everything else plays raw 16-bit signed little-endian
	 * mono.
	 */
	static void aplay() {
		// 8400 is four times ABUFSIZ, covering ADPCM's fourfold expansion.
		byte[] decompbuf = new byte[8400]; /* Big enough */
		int rlen; /* Number of bytes we read. */
		int wlen; /* Number of bytes we write. */
		int stat;
		long tstmp = -1;
		ptimestamp = -1;
		long difft;
		int rndIdx = 0;
		int cnt = 0;

		stat = 0;
		System.err.print("Start audio at ");
		System.err.println((new Date()).toString());

		int compress;
		int rate;
		if (dsp_speed == 4000) {
			if (isULAW) {
				compress = 1;
				rate = 8000;
				System.err.println("G.711(u-law) audio compression used.");
			} else {
				compress = 0;
				rate = 8000;
				System.err.println("No audio compression used.");
			}
		} else if (dsp_speed == 2000)// ADPCM
		{
			if (isADPCM) {
				compress = 2;
				rate = 8000;
				ADPCM.g72x_init_state();
				System.err.println("G.721(ADPCM 32Kbps) audio compression used.");
			} else {
				compress = 0;
				rate = 8000;
				System.err.println("No audio compression used.");
			}
		} else {
			compress = 0;
			rate = dsp_speed;
			System.err.println("No audio compression used.");
		}

		AudioFormat rawfmt = new AudioFormat(rate, /*- samplerate - */
		SAMPLE_BIT/*- bps -*/,
		1/*- 1チャンネル:モノラル -*/,
		true/*- samplesigned -*/, false/*- bigendian -*/);
		AudioFormat ulawfmt = new AudioFormat(AudioFormat.Encoding.ULAW,
				8000.0f, 8, 1, 1, 8000.0f, false);
		AudioInputStream ulawStrm = null;

		line = null;
		DataLine.Info lineInfo = new DataLine.Info(SourceDataLine.class,
				rawfmt);

		// If no line for the 16-bit mono format is available, the method returns without playing.
		try {
			line = (SourceDataLine) AudioSystem.getLine(lineInfo);
			line.open(rawfmt);
			line.start(); // line.write()の前
		} catch (LineUnavailableException e) {
			System.err.println("AudioSystem not found.");
			if (line != null) {
				line.close();
				line = null;
			}
			return;
		}

		System.err.println("line available size=" + line.available());// debug
		System.err.println("line volume level=" + line.getLevel());

		while (thRunning) {
			if (tStampStat) {
				tstmp = (audiobuf[jitt[outc]][len[jitt[outc]] + 1] & 0xff);
				tstmp += ((long) (audiobuf[jitt[outc]][len[jitt[outc]] + 2] & 0xff) << 8);
				tstmp += ((long) (audiobuf[jitt[outc]][len[jitt[outc]] + 3] & 0xff) << 16);
				tstmp += ((long) (audiobuf[jitt[outc]][len[jitt[outc]] + 4] & 0xff) << 24);
				ptimestamp = tstmp;
			}
			// difft is how many timestamp units the receiver is ahead of playback.
			difft = rtimestamp - ptimestamp;

			if (isAudioPlaying) {
				// While playing, a gap below audioLimit means the next packet has not arrived, so
				// the loop polls every 5 ms.
				if (difft < audioLimit) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
					}
					continue;
				} else if (difft <= audioStop) {
					System.err.print("audio true->false : "
							+ (new Date()).toString());
					System.err.print(" ");
					System.err.println("stack=" + uq.getStack());
					isAudioPlaying = false;
				}
			} else {
				// Not yet playing: playback begins once both timestamps are at least 30 and the
				// gap exceeds audioStart - 1. A gap over 86400 keeps playback stopped.
				stat = 0; // reset statistics
				if (rtimestamp >= 30 && ptimestamp >= 30) {
					if (difft > 86400) {
						isAudioPlaying = false;
					} else if (difft > (audioStart - 1)) {
						System.err.print("audio false->true : "
								+ (new Date()).toString());
						System.err.print(" ");
						System.err.print("rcv=" + rtimestamp + ",ply=" + ptimestamp);
						System.err.print(" ");
						System.err.println("stack=" + uq.getStack());
						isAudioPlaying = true;
					} else {
						isAudioPlaying = false;
					}
				} else {
					isAudioPlaying = false;
				}
				continue;
			}

			// stat 1 is a catch-up mode in which, every rnd[rndIdx] packets, one packet is marked
			// played and skipped without being written. Example at 8000 Hz with audioStart 2: the
			// mode starts when difft reaches 5 and ends once difft falls to 2 or below.
			switch (stat) {
			case 1: // statistics
				if (--cnt == 0) {
					uq.played(outc);
					outc = (outc + 1) % RBUFSIZ;
					rndIdx = (rndIdx + 1) % rnd.length;
					cnt = rnd[rndIdx];
				} else {
					if (difft <= audioStart) {
						stat = 0;
					}
				}
				break;
			case 0: // audioStart
			default:
				if (difft >= (delayMax - 1)) {
					stat = 1;
					rndIdx = 0;
					cnt = rnd[rndIdx];
				} else {
					stat = 0;
				}
				break;
			}

			try {
				// A sequence number not marked received is still played from whatever slot jitt
				// last recorded for it, which repeats older audio.
				if (!uq.isReceived(outc)) {
					System.err.print("repeat play " + outc);
					System.err
							.println(" at " + (new Date()).toString());
				}

				wlen = len[jitt[outc]];
				if (compress == 1) { // G.711 u-law
					// decode ULAW to PCM_SIGN
					ByteArrayInputStream bis = new ByteArrayInputStream(
							audiobuf[jitt[outc]]);

					ulawStrm = new AudioInputStream(bis, ulawfmt, wlen);
					AudioInputStream rawStrm = AudioSystem.getAudioInputStream(
							rawfmt, ulawStrm);
					do {
						rlen = rawStrm.read(decompbuf, 0, decompbuf.length);
					} while (rlen > 0);
					// Each 8-bit u-law sample becomes one 16-bit PCM sample, doubling the byte
					// count.
					wlen *= 2;
					playbuf = decompbuf;
				} else if (compress == 2) { // G.721(ADPCM)
					// Each byte is decoded twice, first with false and then with true, and each
					// result is stored as a 16-bit little-endian sample, so one input byte yields
					// four output bytes.
					for (int i = 0; i < wlen; i++) {
						int res;
						res = ADPCM.g721_decoder(audiobuf[jitt[outc]][i], false);
						decompbuf[i * 4] = (byte) (res & 0x000000ff);
						decompbuf[i * 4 + 1] = (byte) ((res & 0x0000ff00) >> 8);
						res = ADPCM.g721_decoder(audiobuf[jitt[outc]][i], true);
						decompbuf[i * 4 + 2] = (byte) (res & 0x000000ff);
						decompbuf[i * 4 + 3] = (byte) ((res & 0x0000ff00) >> 8);
					}
					wlen *= 4;
					playbuf = decompbuf;
				} else {
					playbuf = audiobuf[jitt[outc]];
				}
				line.write(playbuf, 0, wlen);
				uq.played(outc);
				outc = (outc + 1) % RBUFSIZ;

				// The recording receives exactly the PCM bytes written to the line.
				if (isRec) {
					try {
						fos.write(playbuf, 0, wlen);
					} catch (IOException exc) {
						exc.printStackTrace();
					}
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
		// drain lets queued audio finish before the line is stopped and closed.
		line.drain();
		line.stop();
		line.flush();
		line.close();
		line = null;
		isAudioPlaying = false;
		System.err.println("audioPlay's thread has stopped");
	}

}
