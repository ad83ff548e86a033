/*
 * Streams audio from a server over UDP and plays it on the local sound line. The constructor binds
 * one shared socket, and playstart resets the shared ring state and starts three threads.
 * dataReceive files each packet into a 256-slot ring (audiobuf with len), keyed by sequence number
 * through jitt. aplay drains the ring in sequence order, decoding when needed, and writes to a
 * SourceDataLine. The gap between the newest received timestamp and the timestamp being played
 * decides when playback starts, pauses or drops packets to catch up; playstop ends all threads and
 * resets that state.
 */
package com.dorlevel.arl2300.local;

import com.dorlevel.arl2300.aor.Defines;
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

	/**
	 * Also the number of distinct sequence numbers, since seqelem is masked to 0-255, so jitt can
	 * be indexed directly by sequence number.
	 */
	private static final int RBUFSIZ = 256; 	// recv buffer size
	/**
	 * Must exceed pktlen plus the trailer; the default 1400 plus at most 14 trailer bytes fits.
	 */
	private static final int ABUFSIZ = 2100;	// size of one audio packet buffer
	/**
	 * Milliseconds playstop waits for each of the send and play threads.
	 */
	private static final int JOIN_TIME=1500+1000;	// time limit to terminate other threads.
	private static final int SAMPLE_BIT=16;     // 16bit, signed, monoral, little endian
	private static final int UDPTIMEOUT = 5000;// 5sec.UDP receive timeout
	private static final String SCOMM="@p_1";	// ASCII string to request send command
	private static final String ECOMM="@q_1";	// ASCII string to request quit command
	
	private static int dsp_speed;			// sampling rate (8k-48k [Hz])
	/**
	 * delayMax, audioStart, audioLimit and audioStop are compared with difft in aplay, in the
	 * server's timestamp units.
	 */
	private static int delayMax=8;		// Absorb Max. Delay count (min:-=>inf:+)
	private static int audioStart=4;			// (audioStop=0 <= audioStart <= delay-1)
	private static int audioLimit=2;			// (audioStop=0 <= audioLimt <= audioStart)
	private static int audioStop=-0;			//
	private static int pktlen = 1400;

	/**
	 * Shared by the constructor, send, receive, playstop and quit; quit closes it and sets it to
	 * null.
	 */
	private static DatagramSocket socket = null;// Create this object only one (bind at first time)
	
	private static InetAddress servAddr;		// Server IP Address
	private static int servPrt;			// Server Port Number

	private static Thread audioPlayTh;		// Decl. for threads to Receive, Decompress and play
	private static Thread udpRcvTh;			// Decl. for threads to Receive and put on the buffer
	private static Thread udpSndTh;			// Decl. for threads to Send Command
	/**
	 * Volatile because every loop in the three threads polls it to know when to exit.
	 */
	private static volatile boolean thRunning = false;


	private static byte[][] audiobuf = new byte[RBUFSIZ][ABUFSIZ];

	private static byte[] playbuf;
	private static SourceDataLine line;

	/**
	 * Per ring slot: payload length with the trailer removed, so the timestamp sits at
	 * len+1..len+4.
	 */
	private static int[] len = new int[RBUFSIZ];
	/**
	 * Maps a sequence number (0-255) to the ring slot holding that packet; aplay walks outc
	 * through sequence numbers and reads jitt[outc].
	 */
	private static int[] jitt = new int[RBUFSIZ];
	
	/**
	 * Countdown tables for decimation mode: how many packets are played between two skipped
	 * packets.
	 */
	private static int[] rnd0 = new int[80];
	private static int[] rnd1 = new int[80];
	private static int[] rnd;
	private static int inc=0;
	private static int outc=0;
	
	private static boolean tStampStat=false;	// Server Time Stamp delivery Flag(default=false)
	private static boolean isRec=false;		// flag for now Recording
	private static boolean lmValInc=false;
	private static boolean isULAW=false;		// flag for access ARL-2300 always G.711(u-law)
	private static boolean isADPCM=false;		// flag for access ARL-2300 always G.721(ADPCM32Kbps)
	/**
	 * Written by the receive thread and read by the play thread, hence volatile; -1 means no
	 * timestamp yet.
	 */
	private static volatile long rtimestamp=-1;
	private static long ptimestamp=-1;

	private static Uqueue uq;
	private static FileOutputStream fos;
	

		public UDPclient() {
				System.err.println("Invalid arguments. Abort!"); 
				System.exit(1);
		}

		public UDPclient(InetAddress srvAddr, int srvPrt)
		{ 
				servAddr = srvAddr; servPrt = srvPrt;
				dsp_speed = 8000;		// default 8000 smp/sec
				try {
						// Binds to the port just below the server's. If that fails and a socket
						// already exists from an earlier construction, the old socket is kept.
						socket = new DatagramSocket(srvPrt-1);  /* for UDP */
						socket.setSoTimeout(UDPTIMEOUT);
				}
				catch(SocketException ex) {	/* while "Address already in use" */
						if(socket == null) {	/* taken at the first time: any free port, the server answers there */
								try {
										socket = new DatagramSocket();
										socket.setSoTimeout(UDPTIMEOUT);
								}
								catch(SocketException e) {
								}
						}
				}

				uq = new Uqueue();

				// Seeded with the current time so the drop spacing differs between runs.
				Random rdm = new Random(new Date().getTime());
				for(int i=0;i<80;i++) {
					// rnd0 values fall in 63-314 and rnd1 values in 23-113, so lower rates drop
					// packets more often once decimating.
					rnd0[i]=rdm.nextInt(252)+63;
					rnd1[i]=rdm.nextInt(91)+23;
				}
		}


/* audio thread start */
		public static void playstart()
		{
			// pktlen for dataReceive()
			pktlen = Defines.nextPktLen;

			// A second call while running only logs a message, so the ring is not reset under live
			// threads.
			if(!thRunning) {
				thRunning = true;
				for(int i=0;i<RBUFSIZ;i++) {jitt[i]=0;len[i]=0;}
				for(int i=0;i<RBUFSIZ;i++) for(int j=0;j<ABUFSIZ;j++) audiobuf[i][j]=0;
				outc=0;inc=0;
				uq.initialize();
				// Thresholds depend on the rate; audioStart is not touched here and comes only
				// from setStartTime. Rates not listed, such as 11025 or 48000, take the default
				// branch.
				switch(dsp_speed) {
					case  2000:
					case  4000:
					case  8000:
						delayMax = 22;
						audioLimit = 2;
						audioStop = 0;
						rnd = rnd1;
						break;
					case 16000:
						delayMax = 11;
						audioLimit = 2;
						audioStop = 0;
						rnd = rnd1;
						break;
					case 44100:
						delayMax = 4;
						audioLimit = 1;
						// A negative stop level, so at 44100 a pause needs the receive side to
						// fall behind the play side.
						audioStop = -1;
						rnd = rnd0;
						break;
					default:
						delayMax = 8;
						audioLimit = 2;
						audioStop = 0;
						rnd = rnd0;
						break;
				}
				audioPlayTh = new Audioplay();
				udpRcvTh  = new UDPreceive();
				udpSndTh  = new UDPsend();
				audioPlayTh.start();
				udpRcvTh.start();
				udpSndTh.start();
			}
			else System.err.println("audioplay has started.");
		}

/* audio thread stop */
		public static void playstop() {
			DatagramPacket endPacket; 	// Socket Packet for UDP
			byte[] endComm = ECOMM.getBytes();
			endPacket = new DatagramPacket(endComm, endComm.length, servAddr, servPrt);

			// The quit request is sent even when playback is not running.
			try {	socket.send(endPacket); }
			catch(IOException exc1) { exc1.printStackTrace(); }
			endPacket = null;

			if(thRunning) {
				thRunning = false;
				try {
					udpSndTh.interrupt();
					audioPlayTh.interrupt();
					udpRcvTh.interrupt();
					// No time limit here, because the receive thread leaves socket.receive within
					// UDPTIMEOUT (5 s) at most.
					udpRcvTh.join(); // returns from its receive within the socket timeout
					udpSndTh.join(JOIN_TIME);
					audioPlayTh.join(JOIN_TIME);
				} catch (InterruptedException exc) {
					System.err.println("Threads have interrupted.");
				}
			}
			else System.err.println("audioplay is not playing.");
			try{Thread.sleep(1500);}catch(InterruptedException e){}	

			// Reset after the threads end so a later playstart starts with no timestamps and an
			// empty ring.
			ptimestamp=-1;
			rtimestamp=-1;
			outc=0;inc=0;
			uq.initialize();
		}


		public static void quit() {
			playstop();
			// After this the socket is null, so the constructor must run again before another
			// playstart.
			socket.close();
			socket = null;
		}

/* server packet time stamp delivery flag set */
		public static void tStampStatSet(boolean tstat)
		{
				tStampStat = tstat;
		}
		
/* internal set/pkwz limit value increment value mode(+9) */
		public static void lmValIncStat(boolean lm)
		{
			lmValInc = lm;
		}

		public static void setStartTime(int time)
		{
			audioStart = time;
			System.err.println("set audioStart="+audioStart);
		}

/* sampling rate select/set */
		public static void rateChange(int speed)
		{
		statChange(speed);
		}

		/**
		 * Any unlisted rate is ignored and the previous dsp_speed stays in effect.
		 */
		static void statChange(int speed) {
				switch(speed) {
				case  2000:
				case  4000:
				case  8000:
				case 11025:
				case 16000:
				case 22050:
				case 32000:
				case 44100:
				case 48000:
						dsp_speed = speed;
						break;
				default:
						break;
				}
		}


/* Begin send Command */
	static void sendCommand() {
// send command
	DatagramPacket sendPacket; 	// Socket Packet for UDP
	byte[] sendComm = SCOMM.getBytes();
	// cnt is checked from 10 down to 0, so 11 requests go out at 3 s spacing before the loop
	// switches to one send every 30 s.
	int cnt = 10;
	sendPacket = new DatagramPacket(sendComm, sendComm.length, servAddr, servPrt);

	while(thRunning){
			// An interrupt here leaves the fast loop; thRunning is then false, so the slow loop is
			// skipped as well.
			try {Thread.sleep(3000);} catch (InterruptedException e2) {break;};
			try {	socket.send(sendPacket); } catch (IOException e3) {};
			if(cnt-- < 1) break;
	}
	while(thRunning) {
			try {socket.send(sendPacket); } catch (IOException e3) {};
			try {Thread.sleep(30000);} catch (InterruptedException e4) {};
	}
	sendPacket = null;
	}

	static void dataReceive()
	{
			DatagramPacket recvPacket;	// Socket Packet for UDP
			recvPacket = new DatagramPacket(new byte[ABUFSIZ],ABUFSIZ);
			byte[] rbuf;
			int length;
			long tstmp=-1;
			
			rtimestamp=-1;
            // Receives straight into ring slot inc, so no copy is needed.
            recvPacket.setData(audiobuf[inc]);
			uq.initialize();
			// sp is the trailer length after the payload: 1 sequence byte, plus 4 timestamp bytes,
			// plus 9 more when lmValInc. Example: pktlen 1400 with timestamps only gives sp 5 and
			// an expected length of 1405.
			int sp=1;
			if(tStampStat) sp += 4;
			if(lmValInc) sp += 9;

			while (thRunning) 
			{
				try {
					socket.receive(recvPacket);
					// Packets from any other address are ignored without using a ring slot.
					if(!recvPacket.getAddress().equals(servAddr)) { // if UDP packet isn't from server
						System.err.println("Received packet from an unknown source.");
						continue;
					}
				}catch(IOException ex)	{ System.err.println("socket.receive(packet): timeout!");
				}

				length=recvPacket.getLength();
				// Wrong-sized packets are dropped, and inc is left unchanged so the slot is
				// reused.
				if(length != pktlen+sp ) { 
					System.err.print("pktlen="+length+", ");
					System.err.println("expect length="+(pktlen+sp));
				 	continue;
				}

				len[inc] = length;
				rbuf = recvPacket.getData();
				// getData returns the array set by setData, so the slot keeps the bytes just
				// received.
				audiobuf[inc] = rbuf;
				if(tStampStat) {
					// Little-endian 32-bit timestamp just after the sequence byte: bytes 1401-1404
					// in the 1405-byte example.
					tstmp = audiobuf[inc][len[inc]-sp+1] & 0xff;
					tstmp += ((long)(audiobuf[inc][len[inc]-sp+2]&0xff))<< 8;
					tstmp += ((long)(audiobuf[inc][len[inc]-sp+3]&0xff))<<16;
					tstmp += ((long)(audiobuf[inc][len[inc]-sp+4]&0xff))<<24;
					rtimestamp=tstmp;
				}
				int seqelem=audiobuf[inc][len[inc]-sp] & 0xff; // sequence number(0-255)
				len[inc] -= sp;

			// A new sequence number records its slot in jitt and advances inc. A repeated one
			// leaves inc alone, so its slot is overwritten by the next receive.
			if(!uq.isReceived(seqelem)) {
				jitt[seqelem] = inc;
				inc=(inc+1)%RBUFSIZ;
				uq.received(seqelem);
			} else {
				int stckNum = uq.getStack();
				Date dateNow = new Date();
				System.err.print(dateNow.toString()+":");
				System.err.print(seqelem+", duplication packet received :");
				System.err.println(stckNum);
				// After more than 244 repeats are counted, the queue state is reset so reception
				// can resume.
				if(stckNum > RBUFSIZ-12) {
					uq.initialize();
				}
			}
            // Points the packet at the next slot, which was just advanced or reused.
            recvPacket.setData(audiobuf[inc]);
		}
		recvPacket = null; rbuf = null;
		System.err.println("UDPreceive's thread has stopped");

	}

/* Begin audio play thread */
	static void aplay()
	{
		int rate;
		int compress;
		byte[] decompbuf = new byte[ABUFSIZ*4];
		boolean audioStat = false;
		int wlen;					// written length to AudoOutputStream
		long tstmp=-1;
		ptimestamp=-1;
		int stat=0;
		int rndIdx=0;
		int cnt=0;

		System.err.print("Start audio at ");
		System.err.println(new Date().toString());

		// Rates 4000 and 2000 act as codes for 8 kHz playback with u-law or ADPCM input, matching
		// getRate.
		if(dsp_speed == 4000) {
			rate = 8000;
			if(isULAW) {
				compress = 1; // AudioInputStream::G.711 U-Law Compress valid
				System.err.println("G.711(u-law) audio compression used.");
			}
			else {
 				compress = 0; // AudioInputStream::No Compress
				System.err.println("No audio compression used.");
			}
		}
		else if(dsp_speed == 2000) {
			rate = 8000;
			if(isADPCM) {
				compress = 2; // ADPCM::G.721 32Kbps ADPCM Compress 
				ADPCM.g72x_init_state();
				System.err.println("G.721(ADPCM 32Kbps) audio compression used.");
			}
			else {
 				compress = 0; // AudioInputStream::No Compress
				System.err.println("No audio compression used.");
			}
		}
		else {
			rate = dsp_speed;
			compress = 0; // AudioInputStream::No Compress
			System.err.println("No audio compression used.");
		}
		// Output is always 16-bit signed mono little-endian PCM, whatever the input coding.
		AudioFormat rawfmt = new AudioFormat(rate, SAMPLE_BIT, 1, true, false);
		// AudioFormat.Encoding as "ULAW", 8000Hz, 8bit, 1ch,1frame,8000Hz,false
		AudioFormat ulawfmt = new AudioFormat(AudioFormat.Encoding.ULAW, 8000.0F, 8, 1, 1, 8000.0F, false);
		AudioInputStream ulawStrm = null;
		line = null;

		DataLine.Info lineInfo = new DataLine.Info(SourceDataLine.class, rawfmt);
		try {
			line = (SourceDataLine) AudioSystem.getLine(lineInfo);
			line.open(rawfmt);
			line.start();
		} catch ( LineUnavailableException e) {
			System.err.println("AudioSystem not found.");
			if(line != null) { line.close(); line = null; }
			return;
		}

		// line buffer size and volume level
		System.err.println("line available size="+line.available());
		System.err.println("line volume level="+line.getLevel());

		// Main loop
		while (thRunning)
		{
			if(tStampStat) {
				// Reads the timestamp from the trailer of the slot about to be played.
				tstmp = audiobuf[jitt[outc]][len[jitt[outc]]+1] & 0xff;
				tstmp += ((long)(audiobuf[jitt[outc]][len[jitt[outc]]+2]&0xff))<< 8;
				tstmp += ((long)(audiobuf[jitt[outc]][len[jitt[outc]]+3]&0xff))<<16;
				tstmp += ((long)(audiobuf[jitt[outc]][len[jitt[outc]]+4]&0xff))<<24;
				ptimestamp=tstmp;
			}
			// difft counts how far playback lags reception. Example: rtimestamp 1000 and
			// ptimestamp 995 give 5.
			long difft = rtimestamp - ptimestamp;
			if(audioStat) {

				// While playing, a gap below audioLimit waits 5 ms and checks again, so no stale
				// slots are played.
				if(difft < audioLimit) {
					try{Thread.sleep(5);}catch(InterruptedException e){}
					continue;
				}
				else if(difft <= audioStop) {
					System.err.print("audio true->false : "+(new Date()));
					System.err.print(" ");
					System.err.println("stack="+uq.getStack());
					audioStat=false;
				}
			} else {
				stat=0;
				// Both timestamps must reach 30 before starting, which also blocks the initial -1
				// values.
				if((rtimestamp < 30)||(ptimestamp < 30)) { // after rtimestamp is over 30sec,
					 audioStat=false;		// turn reproducing mode.
					 continue;
				}
				if(difft > 86400) { 		// over 24hour
					audioStat=false;
					continue;
				}
				else if(difft > audioStart-1) {
					System.err.print("audio false->true : "+(new Date()));
					System.err.print(" ");
					System.err.print("rcv="+rtimestamp+",ply="+ptimestamp);
					System.err.print(" ");
					System.err.println("stack="+uq.getStack());
					audioStat=true;
					continue;
				}
				else {
					audioStat=false;
					continue;
				}
			}
// when rtimestamp, ptimestamp are valid and in tolerance, audio playback begin.
			switch(stat) {
				case 1:
					if(--cnt == 0) {
						uq.played(outc);
						outc=(outc+1)%(RBUFSIZ);
						rndIdx=(rndIdx+1)%rnd.length;
						cnt  = rnd[rndIdx];
					}
					else if(difft <= audioStart) {
						stat=0;
					}
					break;
				default:
					// At 8000 Hz, delayMax 22 means a gap of 21 or more switches to dropping
					// packets.
					if(difft >= delayMax-1) {
						System.err.println("switch to decimation mode.");
						stat=1;
						rndIdx=0;
						cnt=rnd[rndIdx];
					}
					else stat=0;
					break;
			}

			try {
				// A sequence number never received still plays whatever its jitt slot holds from
				// an earlier pass.
				if(!uq.isReceived(outc)) {
					System.err.print("repeat play "+outc);
					System.err.println(" at "+(new Date()));
				}
				wlen = len[jitt[outc]];

				if(compress == 1) { // G.711(U-Law Expand)
					ByteArrayInputStream bis = new ByteArrayInputStream(audiobuf[jitt[outc]]);
					ulawStrm = new AudioInputStream(bis, ulawfmt, len[jitt[outc]]);
					AudioInputStream rawStrm = AudioSystem.getAudioInputStream(rawfmt,ulawStrm);
					int rlen;
					// Reads until end of stream; each u-law byte expands to one 2-byte sample,
					// hence wlen doubles. 1400 bytes become 2800, within the 8400-byte buffer.
					do {  rlen = rawStrm.read(decompbuf,0,decompbuf.length); } while(rlen >0);
					wlen *= 2;
					playbuf=decompbuf;
				} 
				else if(compress == 2) { // G.721::ADPCM32Kbps Expand
					// Each input byte is decoded twice, with flag false then true, into two 16-bit
					// little-endian samples: 4 output bytes per input byte, so 1400 bytes become
					// 5600.
					for(int i=0; i<wlen; i++) {
						int res = ADPCM.g721_decoder(audiobuf[jitt[outc]][i],false);
						decompbuf[4*i]   = (byte)(res & 0xff);
						decompbuf[4*i+1] = (byte)((res & 0xff00)>>8);
						res = ADPCM.g721_decoder(audiobuf[jitt[outc]][i],true);
						decompbuf[4*i+2] = (byte)(res & 0xff);
						decompbuf[4*i+3] = (byte)((res & 0xff00)>>8);
					}
					wlen *= 4;
					playbuf=decompbuf;
				}
				else {	//  No Compress
					playbuf=audiobuf[jitt[outc]];
				}

               	// write blocks while the line buffer is full, and that pace holds the loop to the
               	// playback rate.
               	line.write(playbuf,0,wlen);

				uq.played(outc);
				outc=(outc+1)%RBUFSIZ;
					// record audio stream
				if(isRec) {
					// The recording receives the decoded PCM bytes, not the received packet bytes.
					try { fos.write(playbuf,0,wlen); }
					catch (IOException exc) { exc.printStackTrace(); };
				}
			} catch(IllegalArgumentException ex) {
				/* ignore packet fragmentation */
				ex.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException ex) {
				System.err.println("ArrayIndexOutOfBoundsException");
			} catch (IOException e) {
				System.err.println("IOException");
			}
			try {Thread.sleep(10);}catch(InterruptedException e){}
		}

		// Drain first so queued audio finishes before the line is stopped and closed.
		line.drain();
		line.stop();
		line.flush();
		line.close();
		line = null;
		System.err.println("audioPlay's thread has stopped");
	}


	public static long delayTimeDisplay() {
		// 0 until both timestamps are valid or while playback is ahead. Otherwise the gap plus
		// one: 1000 and 995 give 6.
		if(rtimestamp < 0 || ptimestamp < 0) return 0;
		if(rtimestamp < ptimestamp) return 0;
		long diff= rtimestamp-ptimestamp;
		return diff+1;
	}

	public static boolean getAudioPlaying() {
		return thRunning;
	}


	public static void setRecord(boolean stat) {
		isRec = stat;
	}

	public static boolean isRecord() {
		return isRec;
	}

	public static void setStream(FileOutputStream lfos) {
		fos = lfos;
	}
	
	public static int getRate() {
		if(dsp_speed == 4000) return 8000;
		if(dsp_speed == 2000) return 8000;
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

}
