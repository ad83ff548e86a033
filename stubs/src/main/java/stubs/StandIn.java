/*
 * Stand-in for the hardware the ARL2300 programs talk to: the ARL2300 LAN unit
 * (its UDP discovery answer, command server and UDP audio) with an AR2300 behind
 * it, the AR8600's Ethernet adapter with an AR8600, and the AR2300, AR5001D,
 * AR5700D or AR6000 on its own serial line.
 * Not the maker's code: it is written from what the programs send and parse.
 *
 * Start: java -cp stubs/target/classes stubs.StandIn [key=value ...]
 *   host=127.0.0.1      address every socket binds to (and that the unit reports)
 *   discover=48755      UDP port of the discovery answer (0 = off)
 *   mac=00:1B:2C:3D:4E:5F  MAC address the unit reports
 *   addrmode=static     "static" or "dhcp", as the unit reports it
 *   tcp=0               TCP port of the unit's command server (0 = off)
 *   udp=15011           UDP port of the unit's audio (with tcp)
 *   tone=1000           frequency (Hz) of the tone the audio carries
 *   user=user password=pass   the login the unit accepts
 *   options=231,232,233,234,235,236,237   the 23x- option lines sent at login (238 too: the AR8600 adapter's line speed)
 *   carriers=145.5,433.92     frequencies (MHz) of the signals on the air
 *   version=1.10        receiver version answered to VR
 *   model=AR2300        the receiver: AR2300, AR5001D, AR5700D or AR6000 (reported in VR), or AR8600 (its own command forms)
 *   serial=false        true: the receiver's serial line on standard input and output (with socat)
 *   sdcard=ready        the SD card: ready, busy or none
 *   log=true            log every line to stderr
 */
package stubs;

import java.util.HashMap;
import java.util.Map;

public class StandIn {
	final Map<String, String> set = new HashMap<>();
	final Receiver receiver = new Receiver(this);
	Audio audio;
	boolean keep = true;
	/** Every line the stand-in received or sent (kept unless run from main), for tests to read. */
	public final java.util.List<String> heard = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

	public StandIn(String... args) {
		set.put("host", "127.0.0.1");
		set.put("discover", "48755");
		set.put("mac", "00:1B:2C:3D:4E:5F");
		set.put("addrmode", "static");
		set.put("tcp", "0");
		set.put("udp", "15011");
		set.put("tone", "1000");
		set.put("user", "user");
		set.put("password", "pass");
		set.put("options", "231,232,233,234,235,236,237");
		set.put("carriers", "145.5,433.92");
		set.put("version", "1.10");
		set.put("model", "AR2300");
		set.put("sdcard", "ready");
		set.put("log", "true");
		set.put("serial", "false");
		for (String a : args) {
			int i = a.indexOf('=');
			set.put(a.substring(0, i), a.substring(i + 1));
		}
	}

	String get(String key) {
		return set.get(key);
	}

	/** Changes a setting while running (a test pulls the SD card, say). */
	public void put(String key, String value) {
		set.put(key, value);
	}

	public int num(String key) {
		return Integer.parseInt(set.get(key));
	}

	/** Starts every service whose port is not 0; returns this. */
	public StandIn start() throws Exception {
		if (num("discover") != 0)
			new Discovery(this).start();
		if (num("tcp") != 0) {
			audio = new Audio(this);
			audio.start();
			new LanServer(this).start();
		}
		if (get("serial").equals("true"))
			new SerialLine(this).start();
		return this;
	}

	void log(String line) {
		if (keep)
			heard.add(line);
		if (get("log").equals("true"))
			System.err.println(line);
	}

	/** An escape command (without its escape character). */
	void escape(String c) {
		if (audio != null && !c.isEmpty())
			audio.escape(c);
	}

	public static void main(String[] args) throws Exception {
		StandIn s = new StandIn(args);
		s.keep = false;
		s.start();
		Thread.currentThread().join();
	}
}
