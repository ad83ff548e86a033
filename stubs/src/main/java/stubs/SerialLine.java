/*
 * Stand-in for the receiver's own serial port (115200 8N1): reads CR-terminated
 * commands on standard input and answers CRLF lines on standard output from the
 * same receiver state as the LAN side, each answer in one write (so an FD header
 * and its data arrive together), and pushes the status and level lines after
 * RT/LT. socat joins it to a pseudo-terminal that the Control program opens.
 */
package stubs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

class SerialLine extends Thread {
	private final StandIn unit;
	private final InputStream in = System.in;
	private final OutputStream out = System.out;

	SerialLine(StandIn unit) {
		this.unit = unit;
	}

	synchronized void send(List<String> lines) throws Exception {
		StringBuilder b = new StringBuilder();
		for (String l : lines) {
			b.append(l).append("\r\n");
			unit.log("serial -> " + l);
		}
		out.write(b.toString().getBytes("ISO-8859-1"));
		out.flush();
	}

	public void run() {
		Thread pusher = new Thread(() -> unit.receiver.push(l -> send(List.of(l)), () -> true));
		pusher.setDaemon(true);
		pusher.start();
		try {
			StringBuilder cmd = new StringBuilder();
			// Standard input sets the pace here; the receiver's port paces bytes at 115200 baud.
			for (int c; (c = in.read()) >= 0;) {
				if (c == '\n')
					continue;
				if (c != '\r') {
					cmd.append((char) c);
					continue;
				}
				String line = cmd.toString();
				cmd.setLength(0);
				unit.log("serial <- " + line);
				if (!line.trim().isEmpty())
					send(unit.receiver.answer(line));
			}
		} catch (Exception e) {
			unit.log("serial line ended: " + e);
		}
		System.exit(0);
	}
}
