package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.TestHost.fill;
import static unnamed.TestHost.firstServer;
import static unnamed.TestHost.get;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The login screen (MainScreen): server list, login, registration, settings and exit, against the stand-in of TestHost. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

	/**
	 * Server taken after setup; tests look up accounts and set update data on it.
	 */
	static server.Server srv;

	@BeforeClass
	public static void start() throws Exception {
		TestHost.setUp();
		// Read only after TestHost.setUp, so it holds whatever server setUp left current.
		srv = server.Server.current;
	}

	/** Each test starts on a fresh login screen that has its server list. */
	@Before
	public void freshLoginScreen() {
		// Tests c and e also call this directly, to reopen the form and check what it loads back
		// from Storage.
		TestHost.loginForm();
	}

	static MainScreen ms() {
		// Fails with ClassCastException if any other screen is showing.
		return (MainScreen) TestHost.screen();
	}

	static T9TextBox field(String name) {
		return (T9TextBox) get(ms(), name);
	}

	static int mode() {
		// Known values from these tests: 10 after submitting the form, 3 for settings, 5 for SMS,
		// 6 for the exit prompt and 0 back on the form.
		return (Integer) get(ms(), "mode");
	}

	static void waitBox(String text) {
		TestHost.waitBox(MainScreen.class, "messageBox", text);
	}

	/**
	 * Presses DOWN item times from wherever the menu's selection stands, so menu(2) is SOFT1,
	 * DOWN, DOWN, FIRE. If the menu remembers its last choice, menu(0) picks that choice again.
	 */
	static void menu(int item) {
		TestHost.key(TestHost.SOFT1);
		for (int i = 0; i < item; i++) {
			TestHost.key(TestHost.DOWN);
		}
		TestHost.key(TestHost.FIRE);
	}

	@Test
	public void a_serverListIsFetchedShownAndPicked() {
		// The fetched list has three servers, and the one at index 1 reports status 0.
		assertEquals(3, ms().serverNames.length);
		assertEquals("1", ms().serverNames[0]);
		assertEquals(0, ms().serverStatuses[1]);
		fill("demo", "123");
		TestHost.key(TestHost.FIRE);
		// Submitting a filled form opens the server list (mode 10) instead of logging in at once.
		assertEquals(10, mode());
		assertNotNull(ms().serverList);
		// DOWN picks the second server, the one with status 0, which is refused with a box while
		// the screen stays 20.
		TestHost.key(TestHost.DOWN);
		TestHost.key(TestHost.FIRE);
		waitBox("Server đang quá tải. Vui lòng chọn Server khác, hoặc cập nhập lại");
		assertEquals(20, TestHost.screenId());
		// UP goes back to the first server, which logs in and reaches screen 21.
		TestHost.key(TestHost.UP);
		TestHost.key(TestHost.FIRE);
		assertTrue(TestHost.waitForScreen(21, 5000));
	}

	@Test
	public void b_loginChecksAndWrongPassword() {
		// An empty user name and then an empty password each raise their own box.
		fill("", "123");
		TestHost.key(TestHost.FIRE);
		waitBox(Strings.get(34));
		fill("demo", "");
		TestHost.key(TestHost.FIRE);
		waitBox(Strings.get(35));
		TestHost.pause(2100);
		fill("demo", "nope");
		firstServer();
		waitBox(Strings.get(259));
		// An unknown user gets the same box 259 as a wrong password. Closing that box with SOFT2
		// lands on the server list (subMode 5), and a second SOFT2 returns to the form.
		fill("nobody1", "123");
		TestHost.key(TestHost.SOFT2); // the box closes onto the server list
		assertEquals(5, get(ms(), "subMode"));
		TestHost.key(TestHost.SOFT2); // back to the form
		firstServer();
		waitBox(Strings.get(259));
		assertEquals(20, TestHost.screenId());
	}

	@Test
	public void c_rememberedPasswordComesBack() {
		fill("alice", "123");
		((CheckBox) get(ms(), "rememberBox")).setChecked(false);
		// Two DOWNs reach the remember box, which was just unchecked, and FIRE checks it again.
		TestHost.key(TestHost.DOWN);
		TestHost.key(TestHost.DOWN);
		TestHost.key(TestHost.FIRE);
		assertTrue(((CheckBox) get(ms(), "rememberBox")).checked);
		TestHost.key(TestHost.UP);
		TestHost.key(TestHost.UP);
		firstServer();
		assertTrue(TestHost.waitForScreen(21, 5000));
		// Storage must not hold the plain "123", yet the reopened form shows "123". So the stored
		// password is kept in another form and turned back on load.
		assertFalse("123".equals(Storage.getString("password")));
		freshLoginScreen();
		assertEquals("alice", field("userNameField").getText());
		assertEquals("123", field("passwordField").getText());
	}

	/**
	 * Assumes the registration form (subMode 1) is open; FIRE submits all four fields.
	 */
	static void register(String user, String password, String confirm, String phone) {
		field("userNameField").setText(user);
		field("passwordField").setText(password);
		field("confirmPasswordField").setText(confirm);
		field("phoneField").setText(phone);
		TestHost.key(TestHost.FIRE);
	}

	@Test
	public void d_registerChecksAndNewAccount() {
		menu(0);
		assertEquals(1, get(ms(), "subMode"));
		// Each row is user, password, confirm, phone and the expected box. Each row changes one
		// input from a good case: a three-letter name, the name admin, a two-character password, a
		// differing confirm, a five-digit phone, and the existing account demo.
		String[][] bad = {{"abc", "123", "123", "0123456789", Strings.get(36)}, {"admin", "123", "123", "0123456789", Strings.get(37)},
				{"newuser", "12", "12", "0123456789", Strings.get(38)}, {"newuser", "123", "124", "0123456789", Strings.get(39)},
				{"newuser", "123", "123", "12345", "Số điện thoại phải|từ 10 đến 15 số"}, {"demo", "123", "123", "0123456789", Strings.get(256)}};
		for (int i = 0; i < bad.length; i++) {
			register(bad[i][0], bad[i][1], bad[i][2], bad[i][3]);
			waitBox(bad[i][4]);
			// SOFT2 closes the box so the next row types into the same form.
			TestHost.key(TestHost.SOFT2);
		}
		register("newuser", "secret", "secret", "0912345678");
		waitBox(Strings.get(255));
		// After a successful registration the screen returns to the login form (subMode 0).
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return (Integer) get(ms(), "subMode") == 0;
			}
		}, 5000));
		assertNotNull(srv.account("newuser"));
		// The password just registered becomes the current password.
		assertEquals("secret", MenuLauncher.currentPassword);
		fill("newuser", "secret");
		TestHost.pause(2100);
		firstServer();
		assertTrue(TestHost.waitForScreen(21, 5000));
	}

	@Test
	public void e_settingsAreStored() {
		int before = Storage.getInt("showName");
		menu(2);
		assertEquals(3, mode());
		// RIGHT changes the name setting and SOFT2 saves it, so the stored value must differ from
		// before.
		TestHost.key(TestHost.RIGHT);
		TestHost.key(TestHost.SOFT2);
		assertEquals(0, mode());
		assertTrue(Storage.getInt("showName") != before);
		int stored = Storage.getInt("showName");
		freshLoginScreen();
		// The reopened form loads the stored value into GameConfig.
		assertEquals(stored, GameConfig.showName);
		menu(2);
		TestHost.key(TestHost.RIGHT);
		TestHost.key(TestHost.SOFT1); // Cancel keeps what is stored
		assertEquals(stored, Storage.getInt("showName"));
		menu(0); // the menu keeps its selection: settings again
		TestHost.key(TestHost.SOFT2); // Cancel put the stored choice back in the menu: Save stores it again
		assertEquals(stored, Storage.getInt("showName"));
	}

	@Test
	public void f_clearTemporaryMemory() {
		// The three temporary keys show what menu item 3 removes, and user shows what it keeps.
		Storage.putString("piItem3", "x");
		Storage.putString("piFarm99", "y");
		Storage.putString("srv", "z");
		Storage.putString("user", "keep");
		menu(3);
		assertNull(Storage.getString("piItem3"));
		assertNull(Storage.getString("piFarm99"));
		assertNull(Storage.getString("srv"));
		assertEquals("keep", Storage.getString("user"));
	}

	@Test
	public void g_smsIsNeverPaid() {
		// Sending an SMS before login raises box 49. After logging in as smsuser, mode 8 appears,
		// number slot 0 reads "0000", and sending again raises box 49 again.
		menu(1);
		assertEquals(5, mode());
		field("smsTextField").setText("hello");
		TestHost.key(TestHost.FIRE);
		waitBox(Strings.get(49));
		TestHost.pause(3100);
		fill("smsuser", "123");
		firstServer();
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return mode() == 8;
			}
		}, 5000));
		assertEquals("0000", SmsConfig.get(0));
		TestHost.key(TestHost.FIRE);
		waitBox(Strings.get(49));
	}

	@Test
	public void h_updatePromptOpensTheUrl() {
		// The finally block clears the URL so later tests see no update offer.
		srv.updateUrl = "http://example.invalid/game.jad";
		try {
			// Accepting the update removes this srv entry, which the last wait checks.
			Storage.putString("srv", "old");
			menu(4);
			assertTrue(TestHost.waitFor(new TestHost.Cond() {
				public boolean ok() {
					return mode() == 9;
				}
			}, 5000));
			assertEquals(srv.updateNotice, TestHost.flat(TestHost.box(MainScreen.messageBox)));
			TestHost.key(TestHost.FIRE);
			assertTrue(TestHost.waitFor(new TestHost.Cond() {
				public boolean ok() {
					return Storage.getString("srv") == null;
				}
			}, 3000));
		} finally {
			srv.updateUrl = null;
		}
	}

	@Test
	public void j_typingOnPhoneKeysAndQwerty() {
		T9TextBox user = field("userNameField");
		user.setText("");
		// Two presses of '2' cycle a then b. The pause lets the letter settle, and a letter key
		// such as 'q' types at once, QWERTY style.
		TestHost.key('2');
		TestHost.key('2');
		TestHost.pause(1500);
		assertEquals("b", user.getText());
		TestHost.key('q');
		assertEquals("bq", user.getText());
		TestHost.key(TestHost.CLEAR);
		assertEquals("b", user.getText());
		TestHost.key(TestHost.DOWN);
		T9TextBox password = field("passwordField");
		password.setText("");
		TestHost.key('x');
		assertEquals("x", password.getText());
	}

	@Test
	public void z_exitAsksAndEnds() {
		// The first RIGHT, FIRE leaves the exit prompt back at mode 0. The same keys a second time
		// end the MIDlet.
		menu(5);
		assertEquals(6, mode());
		TestHost.key(TestHost.RIGHT);
		TestHost.key(TestHost.FIRE);
		assertEquals(0, mode());
		menu(0); // the menu keeps its selection: still on exit
		assertEquals(6, mode());
		TestHost.key(TestHost.RIGHT);
		TestHost.key(TestHost.FIRE);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return org.microemu.MIDletBridge.getCurrentMIDlet() != Core.GMain.gMidlet;
			}
		}, 5000));
	}
}
