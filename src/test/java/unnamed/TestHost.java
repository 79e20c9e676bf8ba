package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet once per test JVM, headless in MicroEmulator (240x320, RMS in memory), against
 * the stand-in server started in this JVM on a free loopback port. The MIDlet finds the server
 * through its application properties, as it does in the jar.
 */
public final class TestHost {

	/** MIDP key codes as MicroEmulator delivers them. */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, CLEAR = -8;

	public static int port;
	private static boolean started;

	public interface Cond {
		boolean ok();
	}

	private TestHost() {
	}

	/** Starts the stand-in and the MIDlet once; later calls only wait for the login screen. */
	public static synchronized void setUp() throws Exception {
		if (!started) {
			started = true;
			port = server.Server.start(0).getPort();
			File jad = File.createTempFile("client", ".jad");
			jad.deleteOnExit();
			FileWriter w = new FileWriter(jad);
			w.write("MIDlet-1: Game,,Core.GMain\nMIDlet-Name: Game\nMIDlet-Vendor: unnamed\nMIDlet-Version: 1.0.0\n"
					+ "Server-Host: localhost\nServer-Port: " + port + "\n");
			w.close();
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
					"--propertiesjad", jad.getPath(), "Core.GMain"});
		}
		waitFor(new Cond() {
			public boolean ok() {
				return Core.App.manager != null && Core.App.manager.getScreenId() >= 0;
			}
		}, 10000);
	}

	/** Presses and releases one key, as the phone would. */
	public static void key(int midpKeyCode) {
		final Core.GameCanvas c = Core.App.canvas;
		final int before = ((Integer) get(c, "frame")).intValue();
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(midpKeyCode);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(midpKeyCode);
		// the loop has taken the key and run a whole frame after it
		waitFor(new Cond() {
			public boolean ok() {
				return Core.App.manager.displayable == null
						|| ((Integer) get(c, "count")).intValue() == 0 && ((Integer) get(c, "frame")).intValue() >= before + 2;
			}
		}, 5000);
		pause(100);
	}

	/** Types each character as its own key (letters as a QWERTY keyboard sends them). */
	public static void type(String text) {
		for (int i = 0; i < text.length(); i++) {
			key(text.charAt(i));
		}
	}

	public static Core.Screen screen() {
		return Core.App.manager.displayable;
	}

	public static int screenId() {
		return Core.App.manager.getScreenId();
	}

	/** Waits until the condition holds; false when the time runs out. */
	public static boolean waitFor(Cond c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			try {
				if (c.ok()) {
					return true;
				}
			} catch (RuntimeException e) {
				// not there yet
			}
			pause(50);
		}
		return c.ok();
	}

	public static boolean waitForScreen(final int id, long ms) {
		return waitFor(new Cond() {
			public boolean ok() {
				return screenId() == id;
			}
		}, ms);
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Fails with what unless the condition holds within ms. */
	public static void ok(String what, Cond c, long ms) {
		assertTrue(what, waitFor(c, ms));
	}

	/** Field name of o (of the class o for a static one); a byte comes back as an Integer. */
	public static Object get(Object o, String name) {
		try {
			Object v = field(o, name).get(o instanceof Class ? null : o);
			return v instanceof Byte ? Integer.valueOf(((Byte) v).intValue()) : v;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o instanceof Class ? null : o, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The trimmed lines of message box b joined by '|', or null while it is hidden. */
	public static String box(MessageBox b) {
		if (b == null || !((Boolean) get(b, "visible"))) {
			return null;
		}
		String[] lines = (String[]) get(b, "lines");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			sb.append(i > 0 ? "|" : "").append(lines[i].trim());
		}
		return sb.toString();
	}

	/** s with each '|' and run of blanks as one space. */
	public static String flat(String s) {
		return s == null ? null : s.replace('|', ' ').replaceAll("\\s+", " ").trim();
	}

	/** Waits up to 5 s until the message box in field name of o shows text (both flat). */
	public static void waitBox(final Object o, final String name, String text) {
		final String want = flat(text);
		ok("box: " + want + " / got " + flat(box((MessageBox) get(o, name))), new Cond() {
			public boolean ok() {
				return want.equals(flat(box((MessageBox) get(o, name))));
			}
		}, 5000);
	}

	/** From any screen: a fresh login form (MainScreen mode 0) that has its server list. */
	public static void loginForm() {
		Network.stop();
		final Core.Screen before = screen();
		Core.App.manager.navigate((short) 20, false);
		ok("login form", new Cond() {
			public boolean ok() {
				return screenId() == 20 && screen() != before && ((MainScreen) screen()).serverNames != null
						&& (Integer) get(screen(), "mode") == 0;
			}
		}, 10000);
	}

	public static void fill(String user, String password) {
		((T9TextBox) get(screen(), "userNameField")).setText(user);
		((T9TextBox) get(screen(), "passwordField")).setText(password);
	}

	/** Login form -> server list (mode 10) -> its first server. */
	public static void firstServer() {
		key(FIRE);
		assertEquals(10, get(screen(), "mode"));
		key(FIRE);
	}

	/** Logs user (password 123) in through Network from the login screen, up to the map select screen. */
	public static void logIn(String user) {
		assertTrue(waitForScreen(20, 10000)); // the login screen loads the texts
		Network.requestServerList();
		GameScreen2.playerName = user;
		Network.login(user, "123");
		assertTrue(waitForScreen(21, 10000));
	}
}
