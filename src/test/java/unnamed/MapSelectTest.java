/*
 * Drives the area menu of MapSelectScreen (screen 21) with simulated key presses. It checks its
 * static state field, message boxes, the banner text and the server's account data. Tests run in
 * name order and each one logs in afresh through login or loginOnly. Both go from the login form
 * to the first server and wait for screen 21; login also waits for state 0 once the intro ends.
 * The helper menu opens the main menu with SOFT1 and presses DOWN until the OptionMenu reports the
 * wanted item, at most four times, so it does not depend on where the selection was left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.TestHost.flat;
import static unnamed.TestHost.get;
import static unnamed.TestHost.ok;
import static unnamed.TestHost.set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The area menu of MapSelectScreen (21): areas, password, promo code, settings and exit, logged in to the stand-in of TestHost. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapSelectTest {

	/**
	 * Server taken after setup; tests read accounts from it and promo answers from WorldService.
	 */
	static server.Server srv;

	@BeforeClass
	public static void start() throws Exception {
		TestHost.setUp();
		srv = server.Server.current;
	}

	static int state() {
		// A static field read by name: 0 is the area map and 1 the open menu, as menu asserts.
		return ((Integer) get(MapSelectScreen.class, "state")).intValue();
	}

	static void waitBox(String text) {
		TestHost.waitBox(MapSelectScreen.class, "messageBox", text);
	}

	/** From any screen: the login form, user / password, the first server, then the area map in state 0. */
	static void login(String user, String password) {
		loginOnly(user, password);
		ok("intro ends", new TestHost.Cond() {
			public boolean ok() {
				return state() == 0;
			}
		}, 8000);
	}

	static void loginOnly(String user, String password) {
		TestHost.loginForm();
		TestHost.fill(user, password);
		TestHost.firstServer();
		assertTrue("map select", TestHost.waitForScreen(21, 5000));
	}

	static void menu(int item) {
		TestHost.key(TestHost.SOFT1);
		assertEquals(1, state());
		OptionMenu m = (OptionMenu) get(TestHost.screen(), "mainMenu");
		// Stops once the wanted item is selected, and the assert after the loop fails if four
		// DOWNs were not enough.
		for (int i = 0; i < 4 && m.getSelection() != item; i++) {
			TestHost.key(TestHost.DOWN);
		}
		assertEquals(item, m.getSelection());
		TestHost.key(TestHost.FIRE);
	}

	// ---- tests

	@Test
	public void a_enterAnArea() {
		login("demo", "123");
		final MapSelectScreen s = (MapSelectScreen) TestHost.screen();
		assertEquals(0, get(s, "areaIndex"));
		// The keys and the expected area index go in step: from 0, UP gives 3, LEFT 2, DOWN 5,
		// RIGHT 0, and a second RIGHT stays at 0.
		int[] keys = {TestHost.UP, TestHost.LEFT, TestHost.DOWN, TestHost.RIGHT, TestHost.RIGHT};
		int[] areas = {3, 2, 5, 0, 0};
		for (int i = 0; i < keys.length; i++) {
			TestHost.key(keys[i]);
			assertEquals(areas[i], get(s, "areaIndex"));
		}
		TestHost.pause(300);
		assertEquals("Công viên", get(s, "currentName"));
		// a locked area (not on the grid) refuses and stays
		set(s, "areaIndex", Integer.valueOf(4));
		// Area 4 is refused with a box while the screen stays 21 and the state stays 0.
		TestHost.key(TestHost.FIRE);
		waitBox("Bạn chưa đủ điều kiện|để vào khu vực này");
		assertEquals(21, TestHost.screenId());
		assertEquals(0, state());
		TestHost.pause(1600);
		// From index 4, UP then LEFT land on area 2.
		TestHost.key(TestHost.UP);
		TestHost.key(TestHost.LEFT);
		assertEquals(2, get(s, "areaIndex"));
		TestHost.key(TestHost.FIRE);
		// Entering sets state 8, then shows screen 22 and then the world (screen 4) on map 200,
		// with pendingArea also 200.
		assertEquals(8, state());
		assertTrue(TestHost.waitForScreen(22, 3000));
		assertTrue(TestHost.waitForScreen(4, 5000));
		assertEquals(200, ((GameScreen2) TestHost.screen()).mapId);
		assertEquals(200, GameState.pendingArea);
	}

	@Test
	public void b_changePassword() {
		login("bobby", "123");
		assertEquals("123", MenuLauncher.currentPassword);
		menu(1);
		assertEquals(4, state());
		PasswordScreen p = (PasswordScreen) get(TestHost.screen(), "passwordScreen");
		T9TextBox[] f = (T9TextBox[]) get(p, "fields");
		// Each row is the old password, the new one, the confirm and the expected box; none of
		// them leaves state 4.
		String[][] bad = {{"", "456", "456", "Chưa nhập mật khẩu cũ"}, {"999", "456", "456", "Mật khẩu cũ không đúng"},
				{"123", "", "456", "Chưa nhập mật khẩu mới"}, {"123", "456", "", "Vui lòng nhập lại mật khẩu mới"},
				{"123", "456", "457", "Mật khẩu mới không khớp"}, {"123", "45", "45", Strings.get(38)}};
		for (int i = 0; i < bad.length; i++) {
			for (int k = 0; k < 3; k++) {
				f[k].setText(bad[i][k]);
			}
			TestHost.key(TestHost.FIRE);
			waitBox(bad[i][3]);
			assertEquals(4, state());
		}
		f[0].setText("123");
		f[1].setText("456");
		f[2].setText("456");
		TestHost.key(TestHost.FIRE);
		waitBox("Đã đổi mật khẩu");
		assertEquals(0, state());
		assertEquals("456", srv.account("bobby").password);
		assertEquals("456", MenuLauncher.currentPassword); // a second change checks the old password against this
		// Logging in with the new password proves the server stored it.
		login("bobby", "456");
	}

	@Test
	public void c_promoCode() {
		login("demo", "123");
		// With the banner reset, submitting an empty code (FIRE right after menu 2) returns to
		// state 0 and leaves the banner message empty.
		Banner.getInstance().reset();
		menu(2);
		assertEquals(5, state());
		TestHost.key(TestHost.FIRE);
		assertEquals(0, state());
		TestHost.pause(400);
		assertEquals("", get(Banner.getInstance(), "message"));
		promo("abc", "Mã khuyến mãi abc không hợp lệ");
		// A valid code shows its text from PROMOS; using the same code again is refused.
		promo("khuyenmai", server.WorldService.PROMOS.get("KHUYENMAI"));
		promo("khuyenmai", "Mã khuyến mãi khuyenmai đã được dùng");
	}

	/**
	 * Types the code into the input that menu item 2 opens, then waits up to 3 s for the banner to
	 * show the answer.
	 */
	static void promo(String code, final String answer) {
		menu(2);
		TestHost.type(code);
		TestHost.key(TestHost.FIRE);
		assertEquals(0, state());
		ok("promo answer", new TestHost.Cond() {
			public boolean ok() {
				return answer.equals(get(Banner.getInstance(), "message"));
			}
		}, 3000);
	}

	@Test
	public void d_settingsAreStoredAndRead() {
		login("demo", "123");
		// Both settings are stored as 1 before logging in again. RIGHT changes the first, DOWN
		// then RIGHT the second, and SOFT2 saves, so both must now differ from 1.
		Storage.putInt("showName", 1);
		Storage.putInt("showway", 1);
		login("demo", "123");
		menu(0);
		assertEquals(3, state());
		TestHost.key(TestHost.RIGHT);
		TestHost.key(TestHost.DOWN);
		TestHost.key(TestHost.RIGHT);
		TestHost.key(TestHost.SOFT2);
		assertEquals(0, state());
		final int name = Storage.getInt("showName");
		final int way = Storage.getInt("showway");
		assertTrue(name != 1 && way != 1);
		// Entering an area makes the world read the saved values into the player's name tag and
		// the waypoint display.
		TestHost.key(TestHost.FIRE);
		assertTrue(TestHost.waitForScreen(4, 6000));
		ok("world reads the settings", new TestHost.Cond() {
			public boolean ok() {
				return GameScreen2.player.nameTagMode == name && GameScreen2.waypoint.showWay == way;
			}
		}, 3000);
	}

	@Test
	public void f_playedOverThreeHours() {
		// 200 minutes is over three hours, so alice's login shows the warning; the finally block
		// removes the property again.
		System.setProperty("playedMinutes.alice", "200");
		try {
			loginOnly("alice", "123");
			String text = "Bạn đã chơi quá 3h|Hãy giữ gìn sức khỏe";
			waitBox(text);
			// The flag is cleared once the warning has been shown.
			assertFalse(MapSelectScreen.playedOver3h);
			// shown once: the next visit of the map does not show it again
			loginOnly("demo", "123");
			TestHost.pause(300);
			assertFalse(flat(text).equals(flat(TestHost.box((MessageBox) get(MapSelectScreen.class, "messageBox")))));
		} finally {
			System.clearProperty("playedMinutes.alice");
		}
	}

	@Test
	public void z_exitAsksAndEnds() {
		login("demo", "123");
		// The first RIGHT, FIRE returns to state 0. The second time LEFT selects option 0, FIRE
		// ends the MIDlet, and the network session is closed.
		menu(3);
		assertEquals(6, state());
		TestHost.key(TestHost.RIGHT);
		TestHost.key(TestHost.FIRE);
		assertEquals(0, state());
		menu(3);
		TestHost.key(TestHost.LEFT);
		assertEquals(0, get(TestHost.screen(), "selectedOption"));
		TestHost.key(TestHost.FIRE);
		ok("MIDlet ends", new TestHost.Cond() {
			public boolean ok() {
				return org.microemu.MIDletBridge.getCurrentMIDlet() != Core.GMain.gMidlet;
			}
		}, 5000);
		assertFalse(NetworkSession.isConnected());
	}
}
