/*
 * Stand-in for the ARL2300 unit's TCP side: greeting, USER/PASS login, the
 * 23x- option lines, then the receiver's commands with their replies, and the
 * status/level lines it pushes after RT/LT. One client at a time.
 */
package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

class LanServer extends Thread {
	private static final String[] OPTION_LINES = {
		"231-Escape character can be changed", "232-Timestamp t1", "233-Level l1",
		"234-Buffer:800", "235-Option 16", "236-G.711 u-law", "237-G.721 ADPCM", "238-BPS115200" };
	private final StandIn unit;
	private final ServerSocket server;
	volatile Session loggedIn;

	LanServer(StandIn unit) throws Exception {
		this.unit = unit;
		server = new ServerSocket(unit.num("tcp"), 5, InetAddress.getByName(unit.get("host")));
		setDaemon(true);
	}

	public void run() {
		while (true) {
			try {
				new Session(server.accept()).start();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	class Session extends Thread {
		final Socket sock;
		Writer out;
		char esc = '@';

		Session(Socket s) {
			sock = s;
			setDaemon(true);
		}

		synchronized void send(String line) throws Exception {
			out.write(line + "\r\n");
			out.flush();
			unit.log("tcp -> " + line);
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), "ISO-8859-1"));
				out = new OutputStreamWriter(sock.getOutputStream(), "ISO-8859-1");
				send("220 ARL2300 ready.");
				String user = null, line;
				while ((line = in.readLine()) != null) {
					unit.log("tcp <- " + line);
					if (line.startsWith("USER ")) {
						if (loggedIn != null) {
							send("420 Sorry, this site is busy now.");
							break;
						}
						user = line.substring(5);
						send("330 User name okay, need password.");
					} else if (line.startsWith("PASS ") && loggedIn != this) {
						if (!unit.get("user").equals(user) || !unit.get("password").equals(line.substring(5))) {
							send("530 Login incorrect.");
							break;
						}
						for (String o : OPTION_LINES)
							if (Arrays.asList(unit.get("options").split(",")).contains(o.substring(0, 3)))
								send(o);
						loggedIn = this;
						unit.audio.reset();
						unit.receiver.statusEvery = unit.receiver.levelEvery = 0;
						Thread pusher = new Thread(() -> unit.receiver.push(this::send, () -> loggedIn == this));
						pusher.setDaemon(true);
						pusher.start();
						send("230 User logged in.");
					} else if (loggedIn != this) {
						send("530 Please login with USER and PASS.");
					} else if (!line.isEmpty() && line.charAt(0) == esc) {
						if (line.length() > 2 && line.charAt(1) == 'e')
							esc = line.charAt(2);
						unit.escape(line.substring(1));
					} else {
						List<String> a = unit.receiver.answer(line);
						for (String s : a)
							send(s);
						if (line.equals("QP") || line.equals("EX"))
							break;
					}
				}
			} catch (Exception e) {
				unit.log("tcp session ended: " + e);
			} finally {
				if (loggedIn == this) {
					loggedIn = null;
					unit.audio.reset();
				}
				try {
					sock.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
