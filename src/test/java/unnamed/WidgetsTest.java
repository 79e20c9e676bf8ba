/*
 * Unit tests for the shared UI widgets. Each test builds a widget, drives it with the key codes
 * and character values its handleKey takes, and checks the text, the selection, the visibility, or
 * that painting runs at all. The host and the string table are set up once for the class. A static
 * input flag of T9TextBox is cleared before each test, because it outlives any single box.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The widgets every screen uses: string table, T9 box, message box, menus, chat tabs. */
public class WidgetsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestHost.setUp();
		// Loaded once for the whole class, before any test reads Strings.get.
		Strings.load("/String_VN.bin", 384);
	}

	/** A letter code switches every box to direct input for good; these tests need multi-tap. */
	@Before
	public void multiTap() throws Exception {
		// alphaSeen is static, so it is set on the class with a null receiver rather than on a
		// box; qwertyLettersGoInDirectly sends letter codes and would otherwise leave later boxes
		// in direct input.
		Field f = T9TextBox.class.getDeclaredField("alphaSeen");
		f.setAccessible(true);
		f.setBoolean(null, false);
	}

	private static void press(T9TextBox box, int key) {
		// Keys 0 to 9 are sent with their digit character, so key 2 comes with '0' + 2 = 50; every
		// other code, such as 10, 14 or 20, is sent with -1.
		box.handleKey(key, key <= 9 ? '0' + key : -1);
	}

	private static void idle(T9TextBox box) {
		// Fifteen update calls serve as the pause after which a pending multi-tap letter is fixed;
		// tests call this before pressing the same key again to start a new letter.
		for (int i = 0; i < 15; i++) {
			box.update();
		}
	}

	@Test
	public void stringTableHoldsTheLabelsOfTheLoginScreen() {
		assertEquals("Đăng nhập", Strings.get(11));
		assertEquals("Menu", Strings.get(10));
		// Ids outside the table, below zero or far past its end, give an empty string rather than
		// an error.
		assertEquals("", Strings.get(-1));
		assertEquals("", Strings.get(100000));
		for (int id : new int[] {0, 1, 2, 9, 12, 14, 15, 17, 20, 22, 223, 224, 337, 362, 366}) {
			assertTrue("id " + id, Strings.get(id).length() > 0);
		}
	}

	@Test
	public void multiTapCyclesAKeyAndFixesTheLetterAfterAPause() {
		// The arguments as these tests use them: initial text, the most characters the box holds,
		// and a mode, which is 0 here for letters, 1 for digits and 2 for a password box.
		T9TextBox box = new T9TextBox("", 10, 0);
		box.activate();
		press(box, 2);
		press(box, 2);
		assertEquals("b", box.getText());
		// Five presses of key 2 in a row wrap the pending letter back to 'a'.
		press(box, 2);
		press(box, 2);
		press(box, 2);
		assertEquals("a", box.getText());
		idle(box);
		// After the pause the first 'a' is fixed, so this 2 starts a new 'a'; pressing 3 then
		// fixes that one and starts 'd', giving "aad".
		press(box, 2);
		press(box, 3);
		assertEquals("aad", box.getText());
		press(box, 10); // abc -> ABC
		idle(box);
		press(box, 4);
		assertEquals("aadG", box.getText());
		press(box, 20);
		press(box, 14);
		press(box, 16);
		assertEquals("ad", box.getText());
	}

	@Test
	public void digitBoxesTakeDigitsOnlyAndAFullBoxNeverBreaks() {
		// A digit box with room for three characters: key 2 twice gives "22" rather than cycling
		// to a letter.
		T9TextBox box = new T9TextBox("", 3, 1);
		box.activate();
		press(box, 2);
		press(box, 2);
		press(box, 7);
		assertEquals("227", box.getText());
		press(box, 14);
		press(box, 14);
		press(box, 14);
		press(box, 5); // cursor at 0 in a full box: dropped
		assertEquals("227", box.getText());
		box.reset();
		assertEquals("", box.getText());
	}

	@Test
	public void passwordBoxKeepsTheTextAndSurvivesSetTextWhileALetterIsPending() {
		T9TextBox box = new T9TextBox("", 20, 2);
		box.activate();
		press(box, 2);
		idle(box);
		press(box, 3);
		// setText while 'd' is pending drops it: the next key 6 adds 'm' after "x", and 'd' never
		// appears.
		box.setText("x");
		press(box, 6);
		assertEquals("xm", box.getText());
		box.insertText("yz");
		assertEquals("xmyz", box.getText());
		// This 6 leaves 'm' pending again, which the setText("") below must discard, or the next 6
		// would cycle it instead of starting a new letter.
		press(box, 6);
		box.setText("");
		press(box, 6); // a new letter, not the pending one
		assertEquals("m", box.getText());
	}

	@Test
	public void qwertyLettersGoInDirectly() {
		T9TextBox box = new T9TextBox();
		box.handleKey(17, 'h');
		box.handleKey(17, 'i');
		assertEquals("hi", box.getText());
		// 14 with no character moves the cursor one step left, between 'h' and 'i', so the four
		// characters that follow are inserted there.
		box.handleKey(14, -1);
		for (char c : "-a--".toCharArray()) {
			box.handleKey(17, c);
		}
		assertEquals("h-a_i", box.getText()); // only two dashes in a row make '_'; the text after the cursor stays
	}

	@Test
	public void stickyBoxWaitsAndTimedBoxHidesItself() {
		MessageBox box = new MessageBox(240, 320);
		box.show("Vui lòng chờ", true);
		assertFalse(box.isClosable());
		box.showTimed("x", 1, false, true); // a tenth of a second
		assertTrue(box.isClosable());
		// 150 ms is longer than the tenth of a second of the box above, so the next update closes
		// it.
		TestHost.pause(150);
		box.update();
		assertFalse(box.isShowing());
		// 2000 tenths of a second is 200 seconds, so an update right after showing leaves the box
		// up.
		box.showTimed("x", 2000, false, true);
		box.update();
		assertTrue(box.isShowing());
		box.close();
		assertFalse(box.isVisible());
	}

	@Test
	public void optionMenuWrapsAndTextMenusScrollInsteadOfSelecting() {
		OptionMenu menu = new OptionMenu();
		menu.setItems(new String[] {"a", "b", "c"});
		// Key 12 from the first item wraps to the last, and 13 from the last wraps to the first.
		menu.handleKey(12);
		assertEquals("c", menu.getSelectedText());
		menu.handleKey(13);
		assertEquals(0, menu.getSelectedIndex());
		OptionMenu text = new OptionMenu();
		text.selectable = false;
		text.setMaxRows(1);
		text.addText("one");
		text.addText("two");
		// With selectable false, 13 scrolls the one-row view and the selected index stays 0.
		text.handleKey(13);
		assertEquals(0, text.getSelectedIndex());
	}

	@Test
	public void listPanelReturnsTheIdOfTheChosenRow() {
		OptionListPanel p = new OptionListPanel();
		p.addItem(0, "Dịch vụ", "x", 0);
		p.addItem(0, "Dịch vụ", "y", 6);
		p.addItem(0, "Dịch vụ", "z", 9);
		p.handleKey(13);
		p.handleKey(13);
		// getSelectedIndex gives the id passed to addItem, 9 for "z" on the third row after two
		// presses of 13, not the row position 2.
		assertEquals(9, p.getSelectedIndex());
		assertEquals("z", p.getSelectedText());
		p.reset(0);
		p.addItem(0, "Khác", "w", 4);
		// After reset(0), the first item added is selected, so the index is its id 4.
		assertEquals(4, p.getSelectedIndex());
	}

	@Test
	public void chatTabsSwitchSendAndClose() {
		ChatPanel chat = new ChatPanel();
		chat.openTab(7, "an", "", 0);
		chat.openTab(9, "binh", "", 0);
		// Opening an id that already has a tab adds none and leaves the target at 7.
		chat.openTab(7, "an", "chào", 1);
		assertEquals(2, chat.tabs.size());
		assertEquals(7, chat.getTargetId());
		// 15 moves to the next tab, from "an" to "binh".
		chat.handleKey(15, -1);
		assertEquals("binh", chat.getTargetName());
		chat.handleKey(13, -1); // start typing
		chat.handleKey(4, '4');
		chat.handleKey(18, -1);
		assertEquals("g", chat.getInputText());
		chat.handleKey(12, -1); // above the first line: back to the tabs
		chat.handleKey(18, -1); // fire while browsing sends nothing again
		assertEquals("", chat.getInputText());
		chat.closeTab();
		assertEquals(1, chat.tabs.size());
		assertEquals(7, chat.getTargetId());
		chat.closeTab();
		assertFalse(chat.hasTabs());
	}

	@Test
	public void inboxKeepsIdsTypesAndSelection() {
		MessageList inbox = new MessageList();
		inbox.addMessage(11, "an", "hello", 5, 0);
		inbox.addMessage(12, "binh", "quà", 6, 1);
		inbox.addMessage(-1, "Thông tin", "info", -1, MessageList.TYPE_INFO);
		inbox.handleKey(13);
		assertEquals(12, inbox.getSelectedId());
		assertEquals(6, inbox.getSelectedValue());
		assertEquals(1, inbox.getSelectedType());
		// Three messages give only two ids here.
		assertEquals(2, inbox.getAllIds().length);
		inbox.removeSelected();
		assertEquals(2, inbox.getCount());
		inbox.remove(11);
		assertEquals(MessageList.TYPE_INFO, inbox.getSelectedType());
		assertEquals(0, inbox.getAcceptIds().length);
	}

	@Test
	public void pickMenuStaysLockedUntilARoomWithASeatIsPicked() {
		// Each array has one entry per room. Firing on the first room leaves the menu locked;
		// moving down with 13 and firing on the second unlocks it with bet 500.
		PickMenu m = new PickMenu(new int[] {101, 102}, new int[] {0, 0}, new int[] {4, 1}, new int[] {100, 500});
		m.handleKey(18);
		assertTrue(m.isLocked());
		m.handleKey(13);
		m.handleKey(18);
		assertFalse(m.isLocked());
		assertEquals(1, m.getSelection());
		assertEquals(500, m.getBet());
	}

	@Test
	public void everyWidgetPaints() {
		// Every widget paints onto one 240 by 320 off-screen image; the test passes when no paint
		// call throws.
		Graphics g = Image.createImage(240, 320).getGraphics();
		ChatPanel chat = new ChatPanel();
		chat.openTab(1, "an", "một dòng rất dài để xuống dòng trong khung chat riêng", 0);
		chat.paint(g);
		OptionListPanel p = new OptionListPanel();
		p.addItem(0, "Server", "Đảo 1", 0, 2);
		p.paint(g);
		new SettingsMenu().paint(g);
		MessageBox b = new MessageBox(240, 320);
		b.show("dòng 1|dòng 2", true);
		b.paint(g);
		OptionMenu m = new OptionMenu();
		m.setItems(new String[] {"a"});
		m.setVisible(true);
		m.paint(g);
		new ActionMenu().paint(g, 100, 100);
		new TeleportMenu(new int[] {3, 40}, 40, 0, 22).paint(g);
		new PasswordScreen("").paint(g);
		new T9TextBox("", 1).paint(g);
	}

	@Test
	public void loginFieldTakesMultiTapFromTheKeypad() throws Exception {
		assertTrue(TestHost.waitForScreen(20, 10000));
		final Field f = MainScreen.class.getDeclaredField("userNameField");
		f.setAccessible(true);
		// The private field is polled until it holds an active box; an access error counts as not
		// yet, so the wait goes on.
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				try {
					T9TextBox box = (T9TextBox) f.get(TestHost.screen());
					return box != null && box.active;
				} catch (IllegalAccessException e) {
					return false;
				}
			}
		}, 10000));
		final T9TextBox name = (T9TextBox) f.get(TestHost.screen());
		name.setText("");
		// Two key '6' events sent through the host, with no pause between them, give 'n'.
		TestHost.key('6');
		TestHost.key('6');
		assertEquals("n", name.getText());
	}
}
