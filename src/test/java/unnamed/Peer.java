package unnamed;

import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import server.Server;

/**
 * A second player on a raw socket speaking the wire protocol (byte channel, int type, int subType,
 * int length, payload): logs in with request 5 (password "123"; the account is made if missing)
 * and keeps every frame it receives until a test takes it.
 */
final class Peer implements Runnable {
	final String name;
	final Socket socket;
	final int id;
	private final DataOutputStream out;
	private final List<Object[]> got = new ArrayList<Object[]>(); // {type, payload}

	Peer(String user) throws IOException {
		name = user;
		Server.current.addAccount(user, "123"); // does nothing for a known user
		socket = new Socket("localhost", TestHost.port);
		out = new DataOutputStream(socket.getOutputStream());
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
		send(5, new Server.Out().str(user).str(Crypto.encrypt("123")));
		id = await(-5).readInt();
		await(-6);
	}

	void send(int type, Server.Out body) throws IOException {
		send(type, 0, body);
	}

	void send(int type, int subType, Server.Out body) throws IOException {
		synchronized (out) {
			out.write(body.frame(0, type, subType));
			out.flush();
		}
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				in.readByte();
				int type = in.readInt();
				in.readInt();
				byte[] p = new byte[in.readInt()];
				in.readFully(p);
				synchronized (got) {
					got.add(new Object[] {Integer.valueOf(type), p});
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** Takes the payload of the first frame received of that type (the others stay); null after ms. */
	DataInputStream next(int type, long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			synchronized (got) {
				for (int i = 0; i < got.size(); i++) {
					if (((Integer) got.get(i)[0]).intValue() == type) {
						return new DataInputStream(new ByteArrayInputStream((byte[]) got.remove(i)[1]));
					}
				}
			}
			TestHost.pause(30);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** next, failing the test when no frame of that type comes within 8 s. */
	DataInputStream await(int type) {
		DataInputStream d = next(type, 8000);
		assertNotNull(name + " got no " + type, d);
		return d;
	}

	/** Enters map instance map at x, y and waits for the join (-419). */
	void enter(int map, int x, int y) throws IOException {
		send(419, new Server.Out().i(map).i(x).i(y));
		await(-419);
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closed already
		}
	}
}
