/*
 * Stand-in for the hardware the ARL2300 programs talk to: the ARL2300 LAN unit
 * (its UDP discovery answer) and, in later steps, the receivers behind it.
 * Not the maker's code: it is written from what the programs send and parse.
 *
 * Start: java -cp stubs/target/classes stubs.StandIn [key=value ...]
 *   host=127.0.0.1      address every socket binds to (and that the unit reports)
 *   discover=48755      UDP port of the discovery answer (0 = off)
 *   mac=00:1B:2C:3D:4E:5F  MAC address the unit reports
 *   addrmode=static     "static" or "dhcp", as the unit reports it
 */
package stubs;

import java.util.HashMap;
import java.util.Map;

public class StandIn {
	final Map<String, String> set = new HashMap<>();

	public StandIn(String... args) {
		set.put("host", "127.0.0.1");
		set.put("discover", "48755");
		set.put("mac", "00:1B:2C:3D:4E:5F");
		set.put("addrmode", "static");
		for (String a : args) {
			int i = a.indexOf('=');
			set.put(a.substring(0, i), a.substring(i + 1));
		}
	}

	String get(String key) {
		return set.get(key);
	}

	int num(String key) {
		return Integer.parseInt(set.get(key));
	}

	/** Starts every service whose port is not 0; returns this. */
	public StandIn start() throws Exception {
		if (num("discover") != 0)
			new Discovery(this).start();
		return this;
	}

	public static void main(String[] args) throws Exception {
		new StandIn(args).start();
		Thread.currentThread().join();
	}
}
