/*
 * Stand-in for an AOR AR2300-class receiver (AR2300, AR5001D, AR5700D, AR6000)
 * and, with model=AR8600, for an AR8600 in its own command forms: the state and
 * the reply lines given to each command. Every reply is built from the state below.
 */
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Locale;
import java.util.Random;

class Receiver {
	final StandIn unit;
	final long[] freq = new long[5];        // VFO A..E, Hz
	final int[] mode = {24, 24, 2, 4, 21};  // MD code of each VFO
	final boolean[] auto = new boolean[5];  // AU1
	final double[] step = {10, 12.5, 5, 1, 100};
	int vfo = 0;                            // current VFO, 0 = A
	int att = 1, attAuto = 0, ant = 1, antProg = 1, ifbw = 3;
	int afGain = 100, sqlVU = 30, sqlHF = 40;
	double span = 10.0;                     // FP, MHz
	double offset = 0;                      // WF, MHz
	int balance = 128, mainVfo = 0;         // 2-Band: VH AF gain balance 0..255, the VFO watched beside VFO E
	int statusEvery = 0, levelEvery = 0;    // RT/LT push intervals, 10 ms units
	final Random noise = new Random();
	// receiver options, by command, as the receiver answers them
	final Map<String, String> options = new HashMap<>();
	// the SD card's files (12-character names) with their dates, and what it is doing: 0 ready, 1 recording, 2 playing
	final Map<String, String> sdFiles = new TreeMap<>();
	char sdState = '0';
	final Banks banks = new Banks();

	Receiver(StandIn unit) {
		this.unit = unit;
		long[] f = {145000000, 433500000, 80000000, 14200000, 1200000000};
		System.arraycopy(f, 0, freq, 0, 5);
		String[] o = {"CN05", "DS012", "VQ0", "VT010", "VL3", "NR1", "LS0", "NB0", "AF0", "HN0", "AC1", "RG050", "IS+000",
				"DR00000", "DZ0", "DU0 000", "NC0 00", "CC0 00", "OT0", "PC0 000", "TS0"}; // the last ones: the AR5700D's digital options
		for (String x : o)
			options.put(x.substring(0, 2), x.substring(2));
		sdFiles.put("12010900.WAV", "2026/12/01");
		sdFiles.put("12021030.WAV", "2026/12/02");
	}

	static String f(String fmt, Object... a) {
		return String.format(Locale.ROOT, fmt, a);
	}

	synchronized String status() {
		if (banks.run != 'V')
			return banks.status();
		return f("V%c RF%011.6f ST%07.3f AU%d MD%02d AT%d%d AN%d%d ", 'A' + vfo, freq[vfo] / 1e6, step[vfo],
				auto[vfo] ? 1 : 0, mode[vfo], attAuto, att, antProg, ant);
	}

	interface Line {
		void send(String line) throws Exception;
	}

	/** Sends the status line every RT interval and the level line every LT interval while the line is up. */
	void push(Line out, java.util.function.BooleanSupplier up) {
		long next = 0, nextLevel = 0;
		while (up.getAsBoolean()) {
			try {
				Thread.sleep(10);
				long now = System.currentTimeMillis();
				if (statusEvery > 0 && now >= next) {
					out.send(status());
					next = now + statusEvery * 10L;
				}
				if (levelEvery > 0 && now >= nextLevel) {
					out.send(levelLine());
					nextLevel = now + levelEvery * 10L;
				}
			} catch (Exception e) {
				return;
			}
		}
	}

	/** Level of the strongest carrier inside the IF bandwidth, in -dB (127 = nothing). */
	synchronized int level() {
		// The level is made up: noise from 110 to 114, or a fixed 38 for any listed carrier within
		// 15 kHz, where the receiver reports the signal it measures.
		int best = 110 + noise.nextInt(5);
		for (double c : carriers())
			if (Math.abs(c * 1e6 - freq[vfo]) < 15000)
				best = Math.min(best, 38);
		return best;
	}

	String levelLine() {
		int l = level();
		return f("LM%03d", l) + (l < 100 ? "+BUSY" : "");
	}

	double[] carriers() {
		String[] s = unit.get("carriers").split(",");
		double[] c = new double[s.length];
		for (int i = 0; i < s.length; i++)
			c[i] = Double.parseDouble(s[i]);
		return c;
	}

	/** 161 level characters (32 = floor of the plot) across the span around the tuned frequency. */
	synchronized String spectrum() {
		char[] d = new char[161];
		double lo = freq[vfo] / 1e6 - span / 2;
		for (int i = 0; i < d.length; i++)
			d[i] = (char) (45 + noise.nextInt(6));
		for (double c : carriers()) {
			int x = (int) Math.round((c - lo) / span * 160);
			for (int k = -2; k <= 2; k++)
				if (x + k >= 0 && x + k < 160)
					d[x + k] = (char) Math.max(d[x + k], 120 - 15 * Math.abs(k));
		}
		return new String(d);
	}

	/** The SD card: "sdcard" setting ready, busy or none. */
	private List<String> sdCard(String c) {
		List<String> out = new ArrayList<>();
		String card = unit.get("sdcard");
		String name = c.length() > 4 ? c.substring(4).trim() : "";
		if (c.equals("PST"))
			out.add("SD PST " + (card.equals("none") ? 'N' : card.equals("busy") ? 'C' : sdState));
		else if (c.equals("INF"))
			out.add("SD INF " + sdFiles.size() + " files, 1843MB free");
		else if (c.equals("DIR")) {
			for (Map.Entry<String, String> e : sdFiles.entrySet())
				out.add("SD DIR " + e.getKey() + "  " + e.getValue());
			out.add("SD DIR " + sdFiles.size() + " File(s)");
		} else {
			if (c.startsWith("REC"))
				sdState = name.equals("/") ? '0' : '1';
			else if (c.startsWith("PLY"))
				sdState = name.equals("/") ? '0' : '2';
			if (c.startsWith("REC") && !name.equals("/"))
				sdFiles.put(name, new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date()));
			if (c.startsWith("DEL"))
				sdFiles.remove(name);
			out.add("SD " + c);
		}
		return out;
	}

	// the AR8600: what runs ('V' VFO, 'S' VFO search, 'C' VFO scan, 'A' scope; a bank search runs in banks),
	// the scope's span (SW1 10 MHz .. SW7 100 kHz) and peak hold, and the option settings (DD in tenths, 255 = hold)
	char run8600 = 'V';
	int sweepSpan = 1, peakHold = 0;
	final Map<String, Integer> settings8600 = new HashMap<>(Map.of("NL", 0, "AF", 0, "DD", 20, "DP", 5, "SI", 0, "SC", 80, "LS", 30, "CN", 0));

	static int mode8600(int m) {
		return m > 8 ? 1 : m;
	}

	/** The AR8600's status line: VFO, search, scan or scope, frequency in Hz, step in Hz, single-digit mode, ATT on/off. */
	String status8600() {
		if (run8600 == 'A')
			return f("AM PH%d CF%010d SW%d", peakHold, freq[vfo], sweepSpan);
		if (banks.run == 'S') {
			Banks.Entry e = banks.search[banks.bank];
			long p = banks.next();
			return f("SR%02d RF%010d ST%06d AU%d MD%d AT%d AN%d%d TM%s", banks.bank, p, Math.round(e.step * 1000), e.auto ? 1 : 0,
					mode8600(e.mode), e.att == 0 ? 0 : 1, e.antProg, e.ant, e.title);
		}
		if (run8600 != 'V')
			freq[vfo] += Math.round(step[vfo] * 1000);
		return (run8600 == 'S' ? "VS " : run8600 == 'C' ? "VV " : "") + f("V%c RF%010d ST%06d AU%d MD%d AT%d AN%d%d",
				"ABFD".charAt(vfo), freq[vfo], Math.round(step[vfo] * 1000), auto[vfo] ? 1 : 0, mode8600(mode[vfo]), att == 0 ? 0 : 1, antProg, ant);
	}

	/** An option setting as the AR8600 answers it. */
	String setting8600(String cmd) {
		int v = settings8600.get(cmd);
		switch (cmd) {
		case "DD":
			return v == 255 ? "DDFF" : f("DD%.1f", v / 10.0);
		case "DP":
			return f("DP%02d", v);
		case "SC": case "CN":
			return f("%s%03d", cmd, v);
		case "LS":
			return f("LS %03d", v);
		default:
			return cmd + v;
		}
	}

	/** One scope sweep: blocks of 32 points, highest point first, down to point 31; 10 kHz a point around 512, 2 kHz around 64 for the narrow spans. */
	List<String> sweep8600() {
		List<String> out = new ArrayList<>();
		boolean narrow = sweepSpan >= 6;
		double perPoint = narrow ? 2e3 : 1e4;
		for (int idx = narrow ? 127 : 1023; idx >= 31; idx -= 32) {
			StringBuilder b = new StringBuilder(f("DS%04d", idx));
			for (int i = 0; i < 32; i++) {
				if (i % 16 == 0)
					b.append(' ');
				double hz = freq[vfo] + (idx - i - (narrow ? 64 : 512)) * perPoint;
				boolean on = false;
				for (double c : carriers())
					on |= Math.abs(c * 1e6 - hz) < perPoint;
				// Each point is 'C' on a listed carrier and otherwise a random '2' or '3', not a
				// measured level.
				b.append(on ? 'C' : (char) ('2' + noise.nextInt(2)));
			}
			out.add(b.toString());
		}
		return out;
	}

	/** The AR8600 behind its Ethernet adapter: the same state, its own command forms. */
	List<String> answer8600(String c) {
		List<String> out = new ArrayList<>();
		String cmd = c.length() >= 2 ? c.substring(0, 2) : c, arg = c.length() > 2 ? c.substring(2).trim() : "";
		if (settings8600.containsKey(cmd)) {
			if (!arg.isEmpty())
				settings8600.put(cmd, arg.equals("FF") ? 255 : Integer.parseInt(arg));
			out.add(setting8600(cmd));
			return out;
		}
		switch (cmd) {
		case "SR": case "SE": case "DE": case "PW":
			return banks.answer(c, this);
		case "SS":
			banks.answer(c, this);
			run8600 = 'V';
			break;
		case "ZJ": case "ZK":
			banks.direction(cmd.equals("ZJ") ? 1 : -1);
			break;
		case "VA": case "VB": case "VF":
			vfo = arg.equals("D") ? 3 : "ABF".indexOf(cmd.charAt(1));
			if (!arg.isEmpty() && !arg.equals("D"))
				freq[vfo] = Math.round(Double.parseDouble(arg) * 1e6);
			run8600 = 'V';
			banks.run = 'V';
			break;
		case "VS": case "VV":
			run8600 = cmd.equals("VS") ? 'S' : arg.equals("1") ? 'C' : 'V';
			vfo = vfo > 1 ? 0 : vfo; // from VFO A towards B
			banks.run = 'V';
			break;
		case "RF": case "CF":
			double v = Double.parseDouble(arg);
			freq[vfo] = Math.round(v < 4000 ? v * 1e6 : v);
			if (cmd.equals("RF"))
				banks.run = 'V';
			break;
		case "MD":
			if (!arg.isEmpty())
				mode[vfo] = Integer.parseInt(arg);
			break;
		case "AU":
			auto[vfo] = arg.equals("1");
			break;
		case "AT":
			if (!arg.isEmpty())
				att = Integer.parseInt(arg) == 0 ? 0 : 1;
			if (run8600 == 'A') { // the scope asks for ATT after each of its lines
				out.add(f("AT%d", att));
				return out;
			}
			break;
		case "AN":
			int a = Integer.parseInt(arg);
			antProg = a == 0 ? 0 : 1;
			if (a > 0)
				ant = a;
			break;
		case "ST":
			step[vfo] = Double.parseDouble(arg);
			break;
		case "AM":
			run8600 = 'A';
			break;
		case "SW":
			sweepSpan = Integer.parseInt(arg);
			break;
		case "PH":
			peakHold = Integer.parseInt(arg);
			break;
		case "DS":
			if (run8600 != 'A') { // no sweep while the scope is off
				out.add("?");
				return out;
			}
			try {
				Thread.sleep(300); // a sweep takes its time
			} catch (InterruptedException e) {
			}
			return sweep8600();
		case "LM":
			int l = level();
			out.add(f("LM%c%03d", l < 100 ? '#' : '%', 127 - l));
			return out;
		case "DA": case "DB":
			if (!arg.isEmpty()) {
				if (cmd.equals("DA"))
					sqlVU = Integer.parseInt(arg);
				else
					sqlHF = Integer.parseInt(arg);
			}
			out.add(f("%s%c%03d", cmd, level() < 100 ? '#' : ' ', cmd.equals("DA") ? sqlVU : sqlHF));
			return out;
		case "EX":
			out.add("EX");
			return out;
		}
		if (c.equals("\u001f") || c.equals("\u001e"))
			freq[vfo] += Math.round(step[vfo] * 1000) * (c.equals("\u001f") ? 1 : -1);
		out.add(status8600());
		return out;
	}

	/** Lines answering one command; empty for a command that has no reply, "?" for one it cannot carry out. */
	synchronized List<String> answer(String c) {
		try {
			return unit.get("model").equals("AR8600") ? answer8600(c) : answer2300(c);
		} catch (RuntimeException e) { // a value it cannot read
			return List.of("?");
		}
	}

	List<String> answer2300(String c) {
		List<String> out = new ArrayList<>();
		String arg = c.length() > 2 ? c.substring(2).trim() : "";
		String cmd = c.length() >= 2 ? c.substring(0, 2) : c;
		if (options.containsKey(cmd)) {
			if (!arg.isEmpty())
				options.put(cmd, arg);
			out.add(cmd + options.get(cmd));
			return out;
		}
		if (cmd.equals("SD"))
			return sdCard(c.substring(2).trim());
		List<String> b = c.length() >= 2 ? banks.answer(c, this) : null;
		if (b != null)
			return b;
		switch (cmd) {
		case "RX": case "ZP": case "CL": case "MM":
			out.add(status());
			break;
		case "VF":
			vfo = "ABCDE".indexOf(arg.charAt(0));
			banks.run = 'V';
			out.add(status());
			break;
		case "RF":
			if (!arg.isEmpty())
				freq[vfo] = Math.round(Double.parseDouble(arg) * 1e6);
			out.add(status());
			break;
		case "MD":
			if (!arg.isEmpty()) {
				mode[vfo] = Integer.parseInt(arg);
				auto[vfo] = false;
			}
			out.add(status());
			break;
		case "AU":
			auto[vfo] = arg.equals("1");
			out.add(status());
			break;
		case "AT":
			if (!arg.isEmpty()) {
				int a = Integer.parseInt(arg);
				attAuto = a == 4 ? 1 : 0;
				if (a < 4)
					att = a;
			}
			out.add(status());
			break;
		case "AN":
			if (!arg.isEmpty()) {
				int a = Integer.parseInt(arg);
				antProg = a == 0 ? 0 : 1;
				if (a > 0)
					ant = a;
			}
			out.add(status());
			break;
		case "ST":
			if (!arg.isEmpty())
				step[vfo] = Double.parseDouble(arg);
			out.add(status());
			break;
		case "ZJ": case "ZK":
			if (banks.run != 'V')
				banks.direction(cmd.equals("ZJ") ? 1 : -1);
			else
				freq[vfo] += Math.round(step[vfo] * 1000) * (cmd.equals("ZJ") ? 1 : -1);
			out.add(status());
			break;
		case "IF":
			if (!arg.isEmpty())
				ifbw = Integer.parseInt(arg);
			out.add(f("IF%02d", ifbw));
			break;
		case "AG":
			if (!arg.isEmpty())
				afGain = Integer.parseInt(arg);
			out.add(f("AG%03d", afGain));
			break;
		case "HQ":
			if (!arg.isEmpty()) {
				String[] v = arg.split(" ");
				sqlVU = Integer.parseInt(v[0]);
				sqlHF = Integer.parseInt(v[1]);
			}
			out.add(f("HQ%03d %03d", sqlVU, sqlHF));
			break;
		case "FP":
			if (!arg.isEmpty())
				span = Double.parseDouble(arg);
			out.add(f("FP%06.1f", span));
			break;
		case "FD":
			out.add("FD " + f("%011.6f %06.1f", freq[vfo] / 1e6, span));
			out.add(spectrum());
			break;
		case "RT":
			statusEvery = Integer.parseInt(arg);
			out.add(status());
			break;
		case "LT":
			levelEvery = Integer.parseInt(arg);
			out.add(levelLine());
			break;
		case "VW":
			// VW<x>1: the 2-Band window has the focus and the receiver reports VFO E; VW<x>0: VFO x; VW@0: 2-Band off
			if (arg.length() == 2) {
				if (arg.charAt(0) != '@')
					mainVfo = "ABCDE".indexOf(arg.charAt(0));
				vfo = arg.charAt(1) == '1' ? 4 : mainVfo;
			}
			out.add(status());
			break;
		case "VH":
			if (!arg.isEmpty())
				balance = (int) Math.round(Double.parseDouble(arg));
			out.add(f("VH%03d ", balance));
			break;
		case "DI": { // what the AR5700D decodes now: DCR/NXDN its RAN and user code, the other digital modes an ID
			int m = mode[vfo];
			String code = m == 40 ? "1" : m == 41 ? "2" : m == 43 ? "7" : m == 45 ? "A" : m == 46 ? "4" : m == 53 || m == 54 ? "B" : "";
			if (code.isEmpty())
				out.add("DI1?");
			else if (code.equals("2"))
				out.add(f("DI2=%05d,%03d,000,0", Integer.parseInt(options.get("NC").substring(2)), Integer.parseInt(options.get("DU").substring(2))));
			else
				out.add("DI" + code + "=ID00001");
			break;
		}
		case "WF":
			if (!arg.isEmpty())
				offset = Double.parseDouble(arg);
			out.add(f("WF%+.6f", offset));
			break;
		case "VR":
			out.add("VR C" + unit.get("model").substring(2, 6) + " " + unit.get("version"));
			break;
		case "QP":
			out.add("QP");
			break;
		case "EX":
			out.add("EX");
			break;
		default:
			out.add("?");
		}
		return out;
	}
}
