/*
 * Stand-in for the ARL2300 unit's audio over UDP: after "@p_1" it streams a
 * steady tone to the sender until "@q_1" or <esc>q1, at the rate set by
 * <esc>s: 16-bit PCM at 8000/16000/22050 Hz, G.711 u-law at s4000 and G.721
 * ADPCM at s2000 (8000 Hz each). Each packet: payload, sequence byte, then the
 * little-endian time in seconds if <esc>t1 was given, then 9 level bytes if <esc>l1.
 */
package stubs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;

class Audio extends Thread {
	private final StandIn unit;
	private final DatagramSocket sock;
	private volatile SocketAddress to;
	volatile int rate = 8000, pktlen = 0;
	volatile boolean t1, l1;

	Audio(StandIn unit) throws Exception {
		this.unit = unit;
		sock = new DatagramSocket(unit.num("udp"), InetAddress.getByName(unit.get("host")));
		setDaemon(true);
	}

	/** An escape command of the TCP session. */
	void escape(String c) {
		switch (c.charAt(0)) {
		case 't': t1 = c.equals("t1"); break;
		case 'l': l1 = c.equals("l1"); break;
		case 's': rate = Integer.parseInt(c.substring(1)); break;
		case 'b': pktlen = Integer.parseInt(c.substring(1)); break;
		case 'q': to = null; break;
		}
	}

	/** Session start: the settings of the last client are forgotten. */
	void reset() {
		to = null;
		rate = 8000;
		pktlen = 0;
		t1 = l1 = false;
	}

	public void run() {
		byte[] buf = new byte[64];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				sock.receive(p);
				String c = new String(p.getData(), 0, p.getLength(), "ISO-8859-1");
				unit.log("udp <- " + c);
				if (c.equals("@q_1"))
					to = null;
				else if (c.equals("@p_1") && to == null) {
					to = p.getSocketAddress();
					new Streamer(to).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	class Streamer extends Thread {
		private final SocketAddress dest;

		Streamer(SocketAddress dest) {
			this.dest = dest;
			setDaemon(true);
		}

		public void run() {
			double tone = Double.parseDouble(unit.get("tone"));
			G721 adpcm = new G721();
			long n = 0, start = System.nanoTime(), played = 0;
			unit.log("audio: streaming to " + dest);
			for (int seq = 0; to == dest; seq = (seq + 1) & 0xff) {
				// rate and length as set now: the unit applies <esc>s and <esc>b while it streams
				int r = rate;
				int sampleRate = r < 8000 ? 8000 : r;
				int len = pktlen > 0 ? pktlen : r == 2000 ? 200 : r == 4000 ? 400 : r == 8000 ? 800 : 1200;
				int samples = r == 2000 ? len * 2 : r == 4000 ? len : len / 2;
				byte[] pkt = new byte[len + 1 + (t1 ? 4 : 0) + (l1 ? 9 : 0)];
				for (int i = 0; i < samples; i++, n++) {
					int s = (int) Math.round(8000 * Math.sin(2 * Math.PI * tone * n / sampleRate));
					if (r == 2000)
						pkt[i / 2] |= (byte) (adpcm.encode(s) << (i % 2 == 0 ? 0 : 4));
					else if (r == 4000)
						pkt[i] = (byte) ulaw(s);
					else {
						pkt[2 * i] = (byte) s;
						pkt[2 * i + 1] = (byte) (s >> 8);
					}
				}
				played += samples * 1000000000L / sampleRate;
				pkt[len] = (byte) seq;
				if (t1) {
					long sec = System.currentTimeMillis() / 1000;
					for (int k = 0; k < 4; k++)
						pkt[len + 1 + k] = (byte) (sec >> (8 * k));
				}
				if (l1) {
					byte[] lv = String.format("%-9s", unit.receiver.levelLine()).getBytes();
					System.arraycopy(lv, 0, pkt, pkt.length - 9, 9);
				}
				try {
					sock.send(new DatagramPacket(pkt, pkt.length, dest));
					long due = start + played - System.nanoTime();
					if (due > 0)
						Thread.sleep(due / 1000000, (int) (due % 1000000));
				} catch (Exception e) {
					return;
				}
			}
			unit.log("audio: stopped");
		}
	}

	/** G.711 u-law code of a 16-bit sample. */
	static int ulaw(int s) {
		int sign = s < 0 ? 0x80 : 0;
		int m = Math.min(Math.abs(s), 32635) + 0x84;
		int exp = Math.max(0, 31 - Integer.numberOfLeadingZeros(m) - 7);
		return ~(sign | (exp << 4) | ((m >> (exp + 3)) & 0x0f)) & 0xff;
	}
}
