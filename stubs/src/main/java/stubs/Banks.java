/*
 * Stand-in for the AR2300's search and memory: 40 search banks with their pass
 * lists, search groups, 40 memory banks of channels, scan groups (in the
 * AR5001D-class forms for those models), and the running search or memory
 * read/scan that the receiver's status line reports.
 */
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Banks {
	/** A search bank (lo..hi) or a memory channel (lo). */
	static class Entry {
		long lo, hi;
		double step = 10;
		boolean auto, select, pass;
		int mode = 24, att = 1, attAuto, ant = 1, antProg = 1;
		String title = "";
		final List<Long> passes = new ArrayList<>();

		/** Reads the fields of a set command: SLf SUf STs MDnn|AU1 ATn ANn, then the title after tag. */
		Entry(String fields, String titleTag) {
			int t = fields.indexOf(titleTag);
			if (t >= 0) {
				title = fields.substring(t + 2);
				fields = fields.substring(0, t);
			}
			for (String f : fields.trim().split(" +")) {
				String k = f.substring(0, 2), v = f.substring(2);
				switch (k) {
				case "SL": case "MF": lo = Math.round(Double.parseDouble(v) * 1e6); break;
				case "SU": hi = Math.round(Double.parseDouble(v) * 1e6); break;
				case "ST": step = Double.parseDouble(v); break;
				case "MD": mode = Integer.parseInt(v); break;
				case "AU": auto = v.equals("1"); break;
				case "AT": int a = Integer.parseInt(v); attAuto = a == 4 ? 1 : 0; att = a == 4 ? 1 : a; break;
				case "AN": int n = Integer.parseInt(v); antProg = n == 0 ? 0 : 1; ant = n == 0 ? 1 : n; break;
				case "GA": select = v.equals("1"); break;
				case "MP": pass = v.equals("1"); break;
				}
			}
		}

		String tail(long f) {
			return Receiver.f("RF%011.6f ST%07.3f AU%d MD%02d AT%d%d AN%d%d", f / 1e6, step, auto ? 1 : 0, mode, attAuto, att, antProg, ant);
		}
	}

	final Entry[] search = new Entry[40];
	final String[] groups = new String[20], scanGroups = new String[20];
	int group = 1, scanGroup = 1;
	final int[] bankLink = new int[20], memLink = new int[20]; // BQ, ML: the AR5001D-class receivers' group link
	final int[] memSize = new int[40];
	final String[] memTitle = new String[40];
	final Map<String, Entry> channels = new TreeMap<>();
	// what runs: 'V' VFO, 'S' search, 'R' memory read, 'M' memory scan; where, and which way
	char run = 'V';
	int bank, channel, dir = 1;
	long pos;

	Banks() {
		search[0] = new Entry("SL144.0 SU146.0 ST12.5 MD24 AT1 AN1", "TT");
		search[0].title = "2m band";
		search[1] = new Entry("SL430.0 SU440.0 ST25.0 MD24 AT1 AN1", "TT");
		search[1].title = "70cm band";
		for (int i = 0; i < 20; i++) {
			groups[i] = f("SG%02d DL20 FR00 AS0 BK%s", i, i == 1 ? "0001" : "");
			scanGroups[i] = f("MG%02d DL20 FR00 BK%s", i, i == 1 ? "00" : "");
		}
		for (int i = 0; i < 40; i++) {
			memSize[i] = 10;
			memTitle[i] = i == 0 ? "Local" : "";
		}
		channels.put("0000", new Entry("GA0 MP0 MF145.5 MD24 AT1 AN1 MTRepeater", "MT"));
		channels.put("0001", new Entry("GA0 MP0 MF433.92 MD24 AT1 AN1 MTISM", "MT"));
		channels.put("0002", new Entry("GA0 MP0 MF80.0 MD21 AT1 AN1 MTBroadcast", "MT"));
	}

	static String f(String fmt, Object... a) {
		return Receiver.f(fmt, a);
	}

	String searchLine(int b) {
		Entry e = search[b];
		if (e == null)
			return f("SR%02d ---", b);
		return f("SR%02d SL%011.6f SU%011.6f ST%07.3f AU%d MD%02d AT%d%d AN%d%d TT%s", b, e.lo / 1e6, e.hi / 1e6, e.step,
				e.auto ? 1 : 0, e.mode, e.attAuto, e.att, e.antProg, e.ant, e.title);
	}

	String channelLine(String bc) {
		Entry e = channels.get(bc);
		if (e == null)
			return "MX" + bc + " ---";
		return f("MX%s GA%d MP%d MF%011.6f MD%02d AT%d%d AN%d%d MT%s", bc, e.select ? 1 : 0, e.pass ? 1 : 0, e.lo / 1e6, e.mode,
				e.attAuto, e.att, e.antProg, e.ant, e.title);
	}

	String key() {
		return f("%02d%02d", bank, channel);
	}

	/** The status line while a search or memory runs; each one moves the search or scan on. */
	String status() {
		if (run == 'S') {
			Entry e = search[bank];
			return f("SR%02d ", bank) + e.tail(next()) + " TM" + e.title;
		}
		if (run == 'M')
			nextChannel(dir, true);
		Entry e = channels.get(key());
		return (run == 'M' ? "MS " : "MR ") + f("MX%s GA%d MP%d ", key(), e.select ? 1 : 0, e.pass ? 1 : 0) + e.tail(e.lo) + " TM" + e.title;
	}

	/** The search moves on by one step, past the passed frequencies. */
	long next() {
		Entry e = search[bank];
		long step = Math.round(e.step * 1000);
		do {
			pos += dir * step;
			if (pos > e.hi)
				pos = e.lo;
			if (pos < e.lo)
				pos = e.hi;
		} while (e.passes.contains(pos) && e.passes.size() < (e.hi - e.lo) / step);
		return pos;
	}

	private void nextChannel(int d, boolean skipPass) {
		for (int i = 0; i < memSize[bank]; i++) {
			channel = Math.floorMod(channel + d, memSize[bank]);
			Entry e = channels.get(key());
			if (e != null && !(skipPass && e.pass))
				return;
		}
	}

	/** Up (ZJ) or down (ZK) while a search or memory runs. */
	void direction(int d) {
		if (run == 'R')
			nextChannel(d, false);
		else
			dir = d;
	}

	/** Answers a search or memory command, or returns null when it is none. */
	List<String> answer(String c, Receiver r) {
		List<String> out = new ArrayList<>();
		String cmd = c.substring(0, 2), arg = c.substring(2).trim();
		int b = arg.matches("\\d\\d.*") ? Integer.parseInt(arg.substring(0, 2)) : -1;
		switch (cmd) {
		case "SR":
			out.add(searchLine(b));
			break;
		case "SE":
			search[b] = new Entry(arg.substring(2), "TT");
			out.add(c.substring(0, 4));
			break;
		case "DE":
			search[Integer.parseInt(arg.substring(3).trim())] = null;
			out.add(c);
			break;
		case "SS":
			if (search[b] != null) {
				run = 'S';
				bank = b;
				pos = search[b].lo;
			}
			out.add(r.status());
			break;
		case "PW":
			if (run == 'S')
				search[bank].passes.add(pos);
			out.add(c);
			break;
		case "PR":
			for (int i = 0; i < 40; i++)
				for (int k = 0; search[i] != null && k < search[i].passes.size(); k++)
					out.add(f("PR%02d%02d %011.6f", i, k, search[i].passes.get(k) / 1e6));
			if (out.isEmpty())
				out.add("PR ---");
			break;
		case "PD":
			search[b].passes.remove(Integer.parseInt(arg.substring(2, 4)));
			out.add(c);
			break;
		case "SG": case "MG":
			boolean sg = cmd.equals("SG"), k5 = !r.unit.get("model").equals("AR2300");
			String[] g = sg ? groups : scanGroups;
			if (arg.endsWith("!") || k5 && b >= 0) { // an AR5001D-class receiver's dialogs address a group without the "!"
				if (sg)
					group = b;
				else
					scanGroup = b;
			}
			if (!arg.endsWith("!") && arg.length() > 2) {
				g[b] = (cmd + arg).replaceAll(" ML\\d", "");
				if (arg.contains(" ML"))
					memLink[b] = arg.charAt(arg.indexOf(" ML") + 3) - '0';
			}
			int n = b >= 0 ? b : sg ? group : scanGroup;
			String line = g[n];
			if (k5) // the AR5001D, AR5700D and AR6000 forms
				line = sg ? line.replace(" FR", " SB000 SA000 FR").replace(" BK", " BQ" + bankLink[n] + " BK")
						: line.replace(" FR", " XB000 XA000 FR").replace(" BK", " XM00 ML" + memLink[n] + " BK");
			out.add(line + " ");
			break;
		case "BQ": case "ML": // the bank link of the search or scan group last addressed
			int[] link = cmd.equals("BQ") ? bankLink : memLink;
			int at = cmd.equals("BQ") ? group : scanGroup;
			if (!arg.isEmpty())
				link[at] = Integer.parseInt(arg);
			out.add(cmd + link[at]);
			break;
		case "MW":
			if (arg.length() > 2) {
				memSize[b] = Integer.parseInt(arg.substring(5, 7));
				memTitle[b] = arg.substring(arg.indexOf("TT") + 2);
				out.add(c.substring(0, 4)); // a set command is answered with its head, as SE and MX are
			} else
				out.add(f("MW%02d MC%02d TT%s", b, memSize[b], memTitle[b]));
			break;
		case "MA":
			out.add(channelLine(arg.substring(0, 4)));
			break;
		case "MX":
			channels.put(arg.substring(0, 4), new Entry(arg.substring(4), "MT"));
			out.add(c.substring(0, 6));
			break;
		case "MQ":
			channels.remove(arg.substring(0, 4));
			out.add(c);
			break;
		case "MR": case "MS":
			bank = b;
			channel = cmd.equals("MR") ? Integer.parseInt(arg.substring(2, 4)) : channel;
			if (cmd.equals("MS") || channels.containsKey(key())) {
				run = cmd.equals("MR") ? 'R' : 'M';
				if (!channels.containsKey(key()))
					nextChannel(1, false);
			}
			out.add(r.status());
			break;
		case "MP":
			if (run == 'R' || run == 'M')
				channels.get(key()).pass = arg.equals("1");
			out.add(c);
			break;
		default:
			return null;
		}
		return out;
	}
}
