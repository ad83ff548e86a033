/*
 * Stand-in for the ARL2300 unit's discovery answer on UDP: "QueRy" is answered
 * with "210 <MAC>/ADDR:<ip>/<static|dhcp>"; every other datagram is ignored.
 */
package stubs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

class Discovery extends Thread {
	private final DatagramSocket sock;
	private final StandIn unit;

	Discovery(StandIn unit) throws Exception {
		this.unit = unit;
		sock = new DatagramSocket(unit.num("discover"), InetAddress.getByName(unit.get("host")));
		setDaemon(true);
	}

	public void run() {
		byte[] buf = new byte[1024];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				sock.receive(p);
				String q = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII);
				System.err.println("discover <- " + q);
				if (!q.equals("QueRy"))
					continue;
				String a = "210 " + unit.get("mac") + "/ADDR:" + sock.getLocalAddress().getHostAddress()
						+ "/" + unit.get("addrmode");
				byte[] b = a.getBytes(StandardCharsets.US_ASCII);
				sock.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
				System.err.println("discover -> " + a);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}
}
