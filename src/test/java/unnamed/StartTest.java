/*
 * Starts the MIDlet and checks that it reaches the 240x320 login screen, that phone keys become
 * the screen codes the other tests press, and that holding the ScreenManager class lock lets
 * frames continue but makes a key wait.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		TestHost.setUp();
	}

	@Test
	public void startGoesThroughTheSplashToTheLoginScreen() {
		assertTrue(TestHost.waitForScreen(20, 10000));
		assertTrue(TestHost.screen() instanceof MainScreen);
		assertEquals(240, Core.Screen.width);
		assertEquals(320, Core.Screen.height);
	}

	@Test
	public void keysReachTheScreenAsTheScreensCodes() {
		Core.GameCanvas c = Core.App.canvas;
		assertEquals(18, c.toCode(TestHost.FIRE));
		assertEquals(12, c.toCode(TestHost.UP));
		assertEquals(19, c.toCode(TestHost.SOFT1));
		assertEquals(20, c.toCode(TestHost.SOFT2));
		assertEquals(16, c.toCode(TestHost.CLEAR));
		assertEquals(5, c.toCode('5'));
		assertEquals(10, c.toCode('*'));
		assertEquals(11, c.toCode('#'));
		assertEquals(17, c.toCode('q'));
		// while a message is handled (the lock the reader takes) frames go on, but a key's handler waits
		assertTrue(TestHost.waitForScreen(20, 10000));
		// Holding this lock as a message reader would: the frame count must still rise, but after
		// a key press it may rise at most one frame, so the key's handler waits until the lock is
		// released.
		synchronized (Core.ScreenManager.class) {
			int before = ((Integer) TestHost.get(c, "frame")).intValue();
			TestHost.pause(300);
			int frame = ((Integer) TestHost.get(c, "frame")).intValue();
			assertTrue(frame > before);
			org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(TestHost.DOWN);
			TestHost.pause(300);
			assertTrue(((Integer) TestHost.get(c, "frame")).intValue() <= frame + 1);
		}
		org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(TestHost.DOWN);
	}
}
