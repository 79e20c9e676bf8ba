package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.TestHost.box;
import static unnamed.TestHost.get;
import static unnamed.TestHost.key;
import static unnamed.TestHost.set;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.LuckyService;
import server.Server;

/**
 * The lucky wheel (screen 24) from its NPC on map 300 and the pet race with
 * its group rooms (screen 25) from map 1, logged in as "demo"; "bobby" is a raw socket client.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LuckyTest {
	static Server.Account demo;

	@BeforeClass
	public static void logIn() throws Exception {
		TestHost.setUp();
		demo = server().account("demo");
		TestHost.logIn("demo");
		toMap(300);
		// a quicker slow-down of the wheel: it stops at a 100 ms step instead of 1024 ms
		set(LuckyWheel.class, "maxSpinSpeed", Integer.valueOf(100));
	}

	static Server server() {
		return Server.current;
	}

	static void toMap(final int id) {
		GameState.savePosition(id, 110, 200);
		Core.App.manager.navigate((short) 4, false);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return TestHost.screen() instanceof GameScreen2 && server().online("demo").mapId == id * 100;
			}
		}, 10000));
		TestHost.pause(300);
	}

	/** Walks onto exit i of the current map (its controller's onExit). */
	static void exit(int i) throws Exception {
		((MapController) get(GameScreen2.instance, "mapController")).onExit(i);
	}

	static boolean shows(final MessageBox b, final String part) {
		boolean ok = TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				String t = box(b);
				return t != null && t.replace("|", " ").indexOf(part) >= 0;
			}
		}, 20000);
		if (!ok) {
			System.out.println("box: " + box(b));
		}
		return ok;
	}

	static MessageBox wheelBox() {
		return (MessageBox) get(LuckyWheel.instance, "dialog");
	}

	static int wheelState() {
		return ((Integer) get(LuckyWheel.class, "screenState")).intValue();
	}

	static int raceState() {
		return ((Integer) get(LuckyCycleScreen.class, "currentState")).intValue();
	}

	static boolean waitRace(final int s, long ms) {
		return TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return raceState() == s;
			}
		}, ms);
	}

	static MessageBox raceBox() {
		return (MessageBox) get(LuckyCycleScreen.class, "messageBox");
	}

	static boolean gems(final int n) {
		return TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return demo.gems == n;
			}
		}, 5000);
	}

	static boolean money(final long n) {
		return TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return demo.money == n;
			}
		}, 5000);
	}

	// ---- the wheel ----------------------------------------------------------------------------

	@Test
	public void a_wheelOpensFromItsNpcAndListsThePrizes() throws Exception {
		exit(5);
		key(TestHost.DOWN);
		key(TestHost.FIRE);
		assertTrue(TestHost.waitForScreen(24, 5000));
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return ((Integer) get(LuckyWheel.instance, "bet")).intValue() == LuckyService.spinCost;
			}
		}, 5000));
		key(TestHost.SOFT1);
		assertTrue(shows(wheelBox(), "Giải đặc biệt " + BooleanUtil.formatNumber(1000L) + " ngọc"));
		assertTrue(box(wheelBox()).indexOf("Khuyến khích " + BooleanUtil.formatNumber(20L) + " ngọc") >= 0);
		key(TestHost.FIRE);
		assertEquals(2, wheelState());
	}

	@Test
	public void b_spinStopsOnThePrizeSlotAndPaysGems() throws Exception {
		demo.gems = 100;
		LuckyService.nextPrize = Integer.valueOf(2);
		key(TestHost.FIRE);
		assertEquals(3, wheelState()); // the cost confirm
		assertTrue(box(wheelBox()).indexOf("bị trừ " + BooleanUtil.formatNumber(10L) + " ngọc") >= 0);
		key(TestHost.SOFT1);
		spinThenStop();
		assertTrue(shows(wheelBox(), "Chúc mừng bạn trúng Giải Nhì Bạn nhận được " + BooleanUtil.formatNumber(200L) + " ngọc"));
		assertEquals(3, slotValue()); // the slot of prize 2 (values count from 1)
		assertTrue(gems(290));
		key(TestHost.FIRE);
		// a miss: later spins go without the confirm and stop on an empty slot
		LuckyService.nextPrize = Integer.valueOf(-1);
		key(TestHost.FIRE);
		spinThenStop();
		assertTrue(shows(wheelBox(), "Chúc bạn may mắn lần sau"));
		assertEquals(0, slotValue());
		assertTrue(gems(280));
		key(TestHost.FIRE);
	}

	/** Waits for the answer to start the wheel, then presses stop. */
	static void spinThenStop() {
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return ((Integer) get(LuckyWheel.class, "spinDelay")).intValue() != -1;
			}
		}, 5000));
		TestHost.pause(300);
		key(TestHost.FIRE);
	}

	static int slotValue() {
		int[] slots = (int[]) get(LuckyWheel.class, "PRIZE_SLOTS");
		return slots[((Integer) get(LuckyWheel.class, "spinIndex")).intValue()];
	}

	@Test
	public void c_notEnoughGemsShowsTheMessageOrTheUnpaidSmsOffer() throws Exception {
		demo.gems = 5;
		String[] sms = new String[14];
		SmsConfig.setAll(sms);
		key(TestHost.FIRE);
		assertTrue(shows(wheelBox(), "Bạn không đủ ngọc để tham gia"));
		key(TestHost.FIRE);
		sms[2] = "8785";
		sms[3] = "PI NAP";
		SmsConfig.setAll(sms);
		key(TestHost.FIRE);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return wheelState() == 4;
			}
		}, 5000));
		key(TestHost.SOFT1); // send: billing is never paid, no gems arrive
		assertEquals(2, wheelState());
		TestHost.pause(500);
		assertEquals(5, demo.gems);
	}

	@Test
	public void d_cancelledConfirmAsksAgainAndLeavingGoesBackToTheMap() throws Exception {
		final Object old = TestHost.screen();
		Core.App.manager.navigate((short) 24, false);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return TestHost.screen() != old && LuckyWheel.instance == TestHost.screen() && wheelState() == 2;
			}
		}, 5000));
		demo.gems = 100;
		key(TestHost.FIRE);
		key(TestHost.SOFT2); // cancel
		key(TestHost.FIRE);
		assertEquals(3, wheelState()); // asked again, nothing spent
		key(TestHost.SOFT2);
		assertEquals(100, demo.gems);
		key(TestHost.SOFT2); // leave
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return TestHost.screenId() == 4 && server().online("demo").mapId == 30000;
			}
		}, 10000));
		assertEquals(300, GameState.mapId);
	}

	// ---- the pet race -------------------------------------------------------------------------

	static LuckyCycleScreen race() throws Exception {
		toMap(1);
		exit(6);
		assertTrue(TestHost.waitForScreen(25, 5000));
		assertTrue(waitRace(0, 5000));
		TestHost.pause(300);
		return LuckyCycleScreen.getInstance();
	}

	@Test
	public void e_betOnAPetRunsTheRaceInTheServersOrderAndPays() throws Exception {
		race();
		demo.money = 100000;
		LuckyService.nextOrder = new int[] {0, 3, 1, 5, 2, 4};
		key(TestHost.FIRE); // left NPC
		assertTrue(waitRace(8, 5000));
		TestHost.pause(300);
		key(TestHost.FIRE); // pet 0, "Tia Chớp"
		key(TestHost.FIRE); // 2,000
		assertTrue(waitRace(7, 5000));
		assertEquals(3, LuckyCycleScreen.selectedRacers[1]);
		assertTrue(money(100000 - 2000 + 2000 * LuckyService.odds));
		assertTrue(waitRace(9, 60000)); // 3-2-1-GO, the race, then the results
		TestHost.pause(7500); // the ranking shows one row a second
		key(TestHost.SOFT2);
		assertTrue(waitRace(0, 5000));
	}

	/** From the race area: right NPC, the room list (popup closed), the room i picked. */
	static void joinRoom(int i) throws Exception {
		set(LuckyCycleScreen.class, "selectedEntry", Integer.valueOf(0));
		key(TestHost.RIGHT);
		key(TestHost.FIRE);
		assertTrue(waitRace(2, 5000));
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return LuckyCycleScreen.resultList != null && LuckyCycleScreen.resultList.size() == 6;
			}
		}, 5000));
		for (int k = 0; k < i; k++) {
			key(TestHost.RIGHT);
		}
		key(TestHost.FIRE);
		assertTrue(waitRace(3, 5000));
	}

	@Test
	public void f1_groupRaceStartsWhenAllAreReadyAndPaysTheWinner() throws Exception {
		Peer bob = new Peer("bobby");
		race();
		demo.money = 50000;
		server().account("bobby").money = 50000;
		bob.send(445, new Server.Out().str("Nhom1"));
		bob.await(-445);
		joinRoom(0);
		assertEquals("bobby", ((Object[]) LuckyCycleScreen.participants.elementAt(0))[0]);
		assertEquals(Boolean.TRUE, ((Object[]) LuckyCycleScreen.participants.elementAt(0))[2]); // owner
		bob.await(-445); // told that demo joined
		key(TestHost.FIRE); // ready
		DataInputStream told = bob.await(-448);
		assertFalse(told.readBoolean());
		assertEquals("demo", told.readUTF());
		assertTrue(told.readBoolean());
		LuckyService.nextWinner = "demo";
		bob.send(448, new Server.Out().str("Nhom1").bool(true));
		assertTrue(waitRace(6, 5000));
		bob.await(-449);
		assertTrue(money(50000 + 1000));
		assertEquals(49000, server().account("bobby").money);
		// the own pet reaches the end of the track: the server tells the result, back to the rooms
		assertTrue(waitRace(2, 60000));
		assertTrue(shows(raceBox(), "demo thắng 2000 xu"));
		assertTrue((Boolean) get(LuckyCycleScreen.class, "finishSent"));
		bob.close();
	}

	@Test
	public void f2_ownerSetsTheBetKicksAndLeaves() throws Exception {
		race();
		demo.money = 50000;
		joinRoom(5); // the last room can be joined too
		assertTrue(((Boolean) get(LuckyCycleScreen.getInstance(), "registered")).booleanValue());
		Peer bob = new Peer("bobby");
		bob.send(445, new Server.Out().str("Nhom6"));
		bob.await(-445);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return LuckyCycleScreen.participants.size() == 1;
			}
		}, 5000));
		// the bet: menu item 0, type the amount
		key(TestHost.SOFT1);
		assertTrue(waitRace(4, 5000));
		key(TestHost.FIRE);
		assertTrue(waitRace(5, 5000));
		TestHost.type("5000");
		key(TestHost.FIRE);
		assertTrue(waitRace(3, 5000));
		DataInputStream told = bob.await(-447);
		assertFalse(told.readBoolean());
		assertEquals(5000, told.readLong());
		assertEquals(5000, LuckyService.ROOMS.get(5).bet);
		noPopup();
		// kick list opened and closed with 20: the next 18 is the bet again, not a kick
		key(TestHost.SOFT1);
		assertTrue(waitRace(4, 5000));
		key(TestHost.DOWN);
		key(TestHost.FIRE);
		key(TestHost.SOFT2);
		assertTrue(waitRace(3, 5000));
		key(TestHost.SOFT1);
		assertTrue(waitRace(4, 5000));
		key(TestHost.FIRE);
		assertTrue(waitRace(5, 5000));
		key(TestHost.SOFT2);
		assertTrue(waitRace(3, 5000));
		assertEquals(2, LuckyService.ROOMS.get(5).members.size());
		// kick bobby
		key(TestHost.SOFT1);
		assertTrue(waitRace(4, 5000));
		key(TestHost.DOWN);
		key(TestHost.FIRE);
		key(TestHost.FIRE);
		bob.await(-446);
		assertTrue(bob.next(-446, 300) == null); // the kick note (true/2) waits for the room list that true/1 asks for
		bob.send(441, new Server.Out());
		bob.await(-446);
		assertEquals(1, LuckyService.ROOMS.get(5).members.size());
		// leave
		assertTrue(waitRace(3, 5000));
		noPopup();
		key(TestHost.SOFT2);
		assertTrue(waitRace(2, 5000));
		assertEquals(0, LuckyService.ROOMS.get(5).members.size());
		bob.close();
	}

	/** Waits for the popup to go (closing it if it stays). */
	static void noPopup() {
		TestHost.pause(300);
		if (!TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return !((Boolean) get(LuckyCycleScreen.class, "popupShowing")).booleanValue();
			}
		}, 3000)) {
			key(TestHost.SOFT2);
		}
	}

	@Test
	public void f3_smallRoomListPaints() throws Exception {
		race();
		Vector v = new Vector();
		v.addElement(new Object[] {"A", Integer.valueOf(1), Long.valueOf(100), Integer.valueOf(1)});
		v.addElement(new Object[] {"B", Integer.valueOf(2), Long.valueOf(200), Integer.valueOf(0)});
		LuckyCycleScreen.setNextState(2);
		assertTrue(waitRace(2, 5000));
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return LuckyCycleScreen.resultList != null; // the server's list, replaced below
			}
		}, 5000));
		LuckyCycleScreen.resultList = v;
		LuckyCycleScreen.getInstance().paint(Image.createImage(240, 320).getGraphics());
		// ten hosts, the last picked: its row, the fourth, is drawn with the selection box
		for (int i = 2; i < 10; i++) {
			v.addElement(new Object[] {"H" + i, Integer.valueOf(1), Long.valueOf(100), Integer.valueOf(0)});
		}
		set(LuckyCycleScreen.class, "selectedEntry", Integer.valueOf(9));
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				Image shot = Image.createImage(240, 320);
				LuckyCycleScreen.getInstance().paint(shot.getGraphics());
				int[] px = new int[1];
				shot.getRGB(px, 0, 1, 6, 240, 1, 1); // the box's left edge, x 6 in row 3 (y 223 to 275)
				return (px[0] & 0xFFFFFF) == 0xFF;
			}
		}, 2000));
		set(LuckyCycleScreen.class, "selectedEntry", Integer.valueOf(0));
		key(TestHost.SOFT2);
		assertTrue(waitRace(0, 5000));
	}

	@Test
	public void g_rankingsRewardsAndHelp() throws Exception {
		race();
		demo.data.put("luckyWon", Long.valueOf(999999));
		demo.data.remove("luckyClaimed");
		demo.money = 1000;
		key(TestHost.SOFT1);
		assertTrue(waitRace(1, 5000));
		key(TestHost.FIRE); // rankings
		assertTrue(waitRace(11, 5000));
		OptionListPanel board = (OptionListPanel) get(LuckyCycleScreen.class, "leaderboardDialog");
		assertEquals("demo", board.getSelectedText());
		key(TestHost.SOFT1); // claim the reward of place 1
		assertTrue(money(1000 + LuckyService.rankRewards[0]));
		assertTrue(shows(raceBox(), String.valueOf(LuckyService.rankRewards[0])));
		key(TestHost.SOFT2);
		key(TestHost.SOFT1); // again: nothing left
		assertTrue(shows(raceBox(), "Bạn không có quà!!"));
		key(TestHost.SOFT2);
		key(TestHost.SOFT2);
		assertTrue(waitRace(0, 5000));
		// help pages cycle 1, 2, 3
		key(TestHost.SOFT1);
		assertTrue(waitRace(1, 5000));
		key(TestHost.DOWN);
		key(TestHost.DOWN);
		key(TestHost.FIRE);
		assertTrue(waitRace(10, 5000));
		OptionMenu page = (OptionMenu) get(LuckyCycleScreen.class, "menu");
		assertTrue(page.visible); // the page's text
		int tall = page.height;
		key(TestHost.FIRE);
		assertEquals(tall, page.height); // page 2 as tall as page 1
		key(TestHost.FIRE);
		assertEquals(3, ((Integer) get(LuckyCycleScreen.class, "selectedBetType")).intValue());
		key(TestHost.FIRE);
		assertEquals(1, ((Integer) get(LuckyCycleScreen.class, "selectedBetType")).intValue());
		key(TestHost.SOFT2);
		assertTrue(waitRace(0, 5000));
	}

	@Test
	public void h_leavingTheRaceGoesBackToMap1() throws Exception {
		race();
		key(TestHost.SOFT2);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return TestHost.screenId() == 4 && server().online("demo").mapId == 100;
			}
		}, 10000));
	}
}
