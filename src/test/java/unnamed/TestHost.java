package unnamed;

import java.io.File;
import java.io.FileWriter;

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
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(midpKeyCode);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(midpKeyCode);
		pause(150);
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
}
