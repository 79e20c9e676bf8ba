/*
 * Drives the logged-in game screen through its social, item, shop, NPC and notice features and
 * checks each result on both the client and the server accounts. Class setup logs "demo" in with a
 * shown pet, enters map 0 and then connects the raw-socket player "bobby" on the same map. The
 * tests share the static screen g, bob's connection and the server accounts, so a test first
 * clears the account data keys it relies on. Most steps press screen key codes through key(),
 * which calls handleKey directly, and then poll with waitState, serverHas or TestHost.waitFor
 * until the reply has arrived.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.TestHost.get;
import static unnamed.TestHost.set;
import static unnamed.TestHost.type;

import java.io.DataInputStream;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import server.Server;
import server.SocialService;

/**
 * The map screen's social panels, items, shops, NPCs and notices, run against
 * the stand-in with the client logged in as "demo" and a second user ("bobby", a raw socket
 * client) on the same map.
 */
public class SocialTest {
	static final int MAP = 0;
	static Peer bob;
	static GameScreen2 g;

	@BeforeClass
	public static void logIn() throws Exception {
		TestHost.setUp();
		// Gift delay for the whole class is 60 s; only giftBoxOpensAtZeroAndGivesGifts lowers it
		// (to 1500 ms), and it leaves it there.
		SocialService.giftDelayMs = 60000;
		// The pet is set on the server account before login, so the assertion below shows that the
		// login reply carries a shown pet to the client.
		server().account("demo").petType = 1;
		server().account("demo").petStatus = 1;
		TestHost.logIn("demo");
		assertEquals(1, GameScreen2.petStatus); // the shown pet stays shown
		// The map and saved position go into GameState before navigating to screen 4; the wait
		// then needs both GameScreen2 on the client and the server placing demo on MAP.
		GameState.mapId = MAP;
		GameState.hasSavedPosition = true;
		GameState.savedX = 110;
		GameState.savedY = 200;
		Core.App.manager.navigate((short) 4, false);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return TestHost.screen() instanceof GameScreen2 && server().online("demo").mapId == MAP;
			}
		}, 10000));
		// Every test works on this one screen instance, taken once the wait above has passed.
		g = GameScreen2.instance;
		// Peer's constructor has already logged bobby in; enter uses map instance MAP*100, which
		// is 0 here, near demo's saved position.
		bob = new Peer("bobby");
		bob.enter(MAP * 100, 100, 200);
	}

	/**
	 * The server is reached through the SocialService singleton, so each helper sees the live
	 * account records.
	 */
	static Server server() {
		return SocialService.instance.server();
	}

	static int bobId() {
		return server().account("bobby").id;
	}

	/** Back to plain play before each test. */
	@Before
	public void play() throws Exception {
		// Each test starts with no dialog and no text input; the pause gives the game loop time to
		// redraw before the first key.
		g.closeDialog();
		set(g, "textInputOpen", Boolean.FALSE);
		TestHost.pause(100);
	}

	/**
	 * TestHost.get returns a byte field as an Integer, so this cast works whether state is stored
	 * as a byte or an int.
	 */
	static int state() {
		return ((Integer) get(g, "state")).intValue();
	}

	/**
	 * Polls for up to 5 s and returns false on timeout, so callers wrap it in assertTrue.
	 */
	static boolean waitState(final int s) {
		return TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return state() == s;
			}
		}, 5000);
	}

	/**
	 * Calls handleKey on the test thread instead of going through the emulator; codes are the
	 * screen's own (StartTest maps FIRE to 18, UP to 12, SOFT1 to 19, SOFT2 to 20). lastKey is
	 * cleared first.
	 */
	static void key(int code) {
		KeyState.lastKey = 0;
		g.handleKey(code);
		TestHost.pause(50);
	}

	/**
	 * Waits until the item's presence equals has, so the same helper checks both a purchase (true)
	 * and a discard (false).
	 */
	static boolean serverHas(final String user, final int itemId, final boolean has) {
		return TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return server().account(user).items.contains(Integer.valueOf(itemId)) == has;
			}
		}, 5000);
	}

	/**
	 * Each Network send in these tests comes after Network.newPacket; request wraps that pair
	 * around r.
	 */
	static void request(Runnable r) {
		Network.newPacket();
		r.run();
	}

	/** Talks to the NPC (sendNpcTalk, as its menu does) and waits for its page (state 40). */
	static void talk() {
		Network.newPacket();
		Network.sendNpcTalk();
		assertTrue(waitState(40));
	}

	// ---- contacts, chat, inbox, search and gifts ----------------------------------------------

	@Test
	public void contactsAddRequestChatAndRemove() throws Exception {
		server().account("demo").data.remove("contacts");
		key(18); // the action menu, from its first row: "Bạn bè" opens the contacts
		key(20);
		key(18);
		// Seven steps down from the row reached above, then fire; if the menu rows change,
		// waitState(13) fails.
		for (int i = 0; i < 7; i++) {
			key(13);
		}
		key(18);
		assertTrue(waitState(13));
		// 19 opens the options (state 15); fire picks the free-text entry (state 18), where the
		// typed name is confirmed.
		key(19);
		assertEquals(15, state());
		key(18); // the only option: free text (309)
		assertEquals(18, state());
		type("bobby");
		key(18);
		assertTrue(waitState(13));
		// The selected contact must carry bob's server id, which shows the server added him to the
		// list.
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return ((ContactList) get(g, "itemBag")).getSelectedId() == bobId();
			}
		}, 5000));
		// friend request from the contact options (308 is the first)
		key(19);
		key(18);
		bob.await(-417);
		// chat with the contact: a tab opens
		SocialService.instance.pushContacts("demo");
		assertTrue(waitState(13));
		key(18);
		assertEquals(48, state());
		assertEquals(bobId(), GameScreen2.tabList.getTargetId());
		// remove after the confirm
		g.setScreen(13);
		g.setAction(13);
		// Options, two rows down, fire on 310 opens the confirm (state 16); 19 confirms the
		// removal.
		key(19);
		key(13);
		key(13);
		key(18); // 310
		assertEquals(16, state());
		key(19);
		assertTrue(waitState(13));
		assertFalse(server().account("demo").data.get("contacts").toString().contains(String.valueOf(bobId())));
		key(20);
	}

	@Test
	public void privateChatReachesBothAndAsksForLooks() throws Exception {
		// The tab and screen are set directly; the keys that follow go through the emulator
		// (TestHost.key), not handleKey.
		GameScreen2.tabList.openTab(bobId(), "bobby", "", 0);
		g.setScreen(48);
		g.setAction(51);
		TestHost.key(TestHost.DOWN);
		type("hi");
		TestHost.key(TestHost.FIRE);
		// Bob's -492 payload is read in this order: an int, the sender name, an int, the recipient
		// name, then the text.
		DataInputStream m = bob.await(-492);
		m.readInt();
		assertEquals("demo", m.readUTF());
		m.readInt();
		assertEquals("bobby", m.readUTF());
		assertEquals("hi", m.readUTF());
		// the echo brings the looks of the partner (-493)
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return !GameScreen2.tabList.isIdUnused(bobId());
			}
		}, 5000));
		// a message from bob while the chat is hidden makes the mail icon blink
		g.closeDialog();
		// With mailVisible cleared by hand, only bob's incoming 492 (demo's id, name, text) can
		// set it again.
		GameScreen2.mailVisible = false;
		bob.send(492, new Server.Out().i(server().account("demo").id).str("demo").str("chao"));
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen2.mailVisible && GameScreen2.hasNewFriend;
			}
		}, 5000));
	}

	@Test
	public void inboxAcceptReplyAndDelete() throws Exception {
		// Inbox and both contact lists are emptied so request 1113 from bob leaves exactly one
		// entry.
		int demoId = server().account("demo").id;
		server().account("demo").data.remove("inbox");
		server().account("demo").data.remove("contacts");
		server().account("bobby").data.remove("contacts");
		bob.send(1113, new Server.Out().i(demoId));
		assertTrue(waitState(10));
		MessageList list = (MessageList) get(g, "messageList");
		// Once the local list is cleared, state 10 and a count of 1 after Network.sendShop show
		// the entry comes back from the server's inbox.
		list.clear();
		g.closeDialog();
		request(new Runnable() {
			public void run() {
				Network.sendShop();
			}
		});
		assertTrue(waitState(10));
		assertEquals(1, list.getCount());
		assertEquals(1, list.getSelectedType());
		// Accepting the type-1 entry must add bob to demo's contacts and empty the server inbox.
		key(18); // accept
		assertTrue(waitState(13));
		assertTrue(server().account("demo").data.get("contacts").toString().contains(String.valueOf(bobId())));
		assertEquals(0, inboxSize());
		key(20);
		assertFalse(Contacts.active);
		// a text, answered with a reply, then everything deleted
		SocialService.instance.mailText("bobby", "demo", "alo");
		assertTrue(waitState(10));
		assertEquals(0, list.getSelectedType());
		key(18);
		assertEquals(17, state());
		type("ok");
		key(18);
		// The reply reaches bob as -417: int, name, int, then the typed text.
		DataInputStream mail = bob.await(-417);
		mail.readInt();
		mail.readUTF();
		mail.readInt();
		assertEquals("ok", mail.readUTF());
		assertEquals(10, state());
		// Options, one row down, fire: delete all, which must empty both the server inbox and the
		// local list.
		key(19);
		key(13);
		key(18); // delete all
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return inboxSize() == 0;
			}
		}, 5000));
		assertEquals(0, list.getCount());
	}

	/**
	 * A missing inbox key counts as empty.
	 */
	static int inboxSize() {
		Object box = server().account("demo").data.get("inbox");
		return box == null ? 0 : ((List<?>) box).size();
	}

	@Test
	public void playerSearchListsPlayersOrSaysNoneFound() throws Exception {
		// "bob" matches bobby and "zzz" matches no one; both answers open state 7, the second with
		// no names.
		SocialService.instance.search("demo", "bob");
		assertTrue(waitState(7));
		assertTrue(PlayerSearch.lastText.startsWith("bobby  Lv 1  0/0"));
		g.closeDialog();
		SocialService.instance.search("demo", "zzz");
		assertTrue(waitState(7));
		assertEquals(0, PlayerSearch.names.length);
	}

	@Test
	public void giftForNearbyPlayerChargesAndTellsThem() throws Exception {
		long money = server().account("demo").money;
		// Category 0 opens the shop (state 4); setting nearestPlayerIndex to bob's index makes the
		// buy a gift for him.
		GameScreen2.getShopItem(g, 0);
		assertTrue(waitState(4));
		assertEquals(0, g.shopPanel.getCategory());
		set(g, "nearestPlayerIndex", Integer.valueOf(indexOfBob()));
		key(18);
		assertTrue(serverHas("bobby", g.shopPanel.getSelectedItemId(), true));
		// Exactly 500 comes off demo's money, and bob is told with a -80 frame.
		assertEquals(money - 500, server().account("demo").money);
		bob.await(-80);
		key(20);
	}

	/**
	 * PetManager lists the other players on the map; bob is found by comparing each entry's id
	 * with his account id.
	 */
	static int indexOfBob() {
		for (int i = 0; i < PetManager.getInstance().getPetCount(); i++) {
			if (PetManager.getInstance().getPet(i).id == bobId()) {
				return i;
			}
		}
		throw new AssertionError("bobby is not on the map");
	}

	// ---- own panel, items, pet, shops and pictures --------------------------------------------

	static void openOwnPanel() {
		// Network.sendWorldEnter is what opens demo's own panel here (state 11).
		request(new Runnable() {
			public void run() {
				Network.sendWorldEnter();
			}
		});
		assertTrue(waitState(11));
	}

	static void tab(int t) {
		while (g.getPlayerInfo().getSelectedTab() != t) {
			key(15);
		}
	}

	@Test
	public void ownPanelShowsInfoAndTabs() throws Exception {
		int x = GameScreen2.player.getX();
		openOwnPanel();
		PlayerInfoPanel p = g.getPlayerInfo();
		assertEquals("demo", p.getOwnerName());
		TestHost.pause(200); // painted: the figure is a copy, the player stays where it was
		assertEquals(x, GameScreen2.player.getX());
		assertEquals(0, p.getSelectedTab());
		// From tab 0, key 14 lands on tab 5.
		key(14);
		assertEquals(5, p.getSelectedTab());
		key(20);
		assertEquals(1, state());
	}

	@Test
	public void equipAndTakeOffMovesTheItemAndOthersSeeIt() throws Exception {
		// Tab 5 lists owned items; wearing 401 tells bob (-429), sets hatId and takes it out of
		// that list.
		server().account("demo").items.add(Integer.valueOf(401));
		openOwnPanel();
		PlayerInfoPanel p = g.getPlayerInfo();
		tab(5);
		while (p.getSelectedItemId() != 401) {
			key(13);
		}
		key(18);
		bob.await(-429);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen2.hatId == 401;
			}
		}, 5000));
		assertNull(p.takeItem(401));
		// Tab 4 holds what is worn; taking 401 off clears hatId and puts the item back in the
		// owned list.
		tab(4);
		while (p.getSelectedItemId() != 401) {
			key(13);
		}
		key(18);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen2.hatId == 0;
			}
		}, 5000));
		assertEquals(401, g.getPlayerInfo().takeItem(401).id);
		key(20);
		((java.util.Hashtable) get(ItemDatabase.get("Item"), "data")).remove(Integer.valueOf(501));
		server().account("bobby").items.add(Integer.valueOf(501));
		bob.send(429, new Server.Out().i(501).i(1)); // bob's new item: its picture is fetched
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return ItemDatabase.get("Item").has(501);
			}
		}, 5000));
	}

	@Test
	public void equipRequest429WearsAndRefusesItemsNotOwned() throws Exception {
		Server.Account a = server().account("demo");
		a.items.add(Integer.valueOf(403));
		// launchMenu sends the wear request: owned 403 lands in stats[5] and in the client's
		// intelligence; 999 is not owned, gives state 7 and leaves stats[5] unchanged.
		MenuLauncher.launchMenu(403, 1);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen2.intelligence == 403;
			}
		}, 5000));
		assertEquals(403, a.stats[5]);
		MenuLauncher.launchMenu(999, 1);
		assertTrue(waitState(7));
		assertEquals(403, a.stats[5]);
	}

	@Test
	public void hairCannotBeTakenOff() throws Exception {
		Server.Account a = server().account("demo");
		a.items.add(Integer.valueOf(602));
		// Hair is worn by writing stats[0] directly; selecting slot 4 and pressing fire only
		// brings up a dialog.
		a.stats[0] = 602;
		openOwnPanel();
		tab(4);
		while (g.getPlayerInfo().getSelectedSlot() != 4) {
			key(13);
		}
		key(18);
		assertTrue(g.dialog.isShowing());
		assertEquals(602, a.stats[0]);
		key(20);
	}

	@Test
	public void discardAfterConfirmRemovesTheItem() throws Exception {
		server().account("demo").items.add(Integer.valueOf(5001));
		openOwnPanel();
		tab(5);
		while (g.getPlayerInfo().getSelectedItemId() != 5001) {
			key(13);
		}
		// 19 on an item opens the discard confirm (state 34); a second 19 removes it on the
		// server.
		key(19);
		assertEquals(34, state());
		key(19);
		assertTrue(serverHas("demo", 5001, false));
	}

	@Test
	public void petShowsAndHides() throws Exception {
		openOwnPanel();
		// Tab 2 is the pet; fire flips its status, the server must end with the client's value,
		// and bob gets -489.
		tab(2);
		final int before = GameScreen2.petStatus;
		key(18);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen2.petStatus != before && server().account("demo").petStatus == GameScreen2.petStatus;
			}
		}, 5000));
		bob.await(-489);
	}

	@Test
	public void otherPlayersPanelIsReadOnly() throws Exception {
		request(new Runnable() {
			public void run() {
				// Asking for bob's panel opens state 11 with his name; fire changes nothing there.
				Network.sendPetAction(bobId());
			}
		});
		assertTrue(waitState(11));
		assertEquals("bobby", g.getPlayerInfo().getOwnerName());
		key(18);
		assertEquals(11, state());
		key(20);
	}

	@Test
	public void shopBuysWithMoneyOrRefuses() throws Exception {
		Server.Account a = server().account("demo");
		// 1501, the first item of category 15, costs 1200 money; wearing it sets vitality to 1501.
		a.money = 100000;
		GameScreen2.getShopItem(g, 15);
		assertTrue(waitState(4));
		assertEquals(1501, g.shopPanel.getSelectedItemId());
		key(18);
		assertTrue(serverHas("demo", 1501, true));
		assertEquals(100000 - 1200, a.money);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen2.vitality == 1501;
			}
		}, 5000));
		// both prices: the currency choice; not enough gems: refused, naming ngọc
		a.gems = 0;
		// 1502 has two prices, so fire opens the currency choice (state 6); one row down is gems
		// (flag 1), which with 0 gems is refused with text 287.
		key(13);
		assertEquals(1502, g.shopPanel.getSelectedItemId());
		key(18);
		assertEquals(6, state());
		key(13);
		key(18); // pay with ngọc (flag 1): no gems
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return g.dialog.isShowing();
			}
		}, 5000));
		assertEquals(Strings.get(287), ((String[]) get(g.dialog, "lines"))[0]);
		assertFalse(a.items.contains(Integer.valueOf(1502)));
		key(18);
		// After closing the refusal, up then fire picks money (flag 0): 6000 more comes off,
		// 100000 - 1200 - 6000 = 92800.
		key(12);
		key(18); // pay with xu (flag 0)
		assertTrue(serverHas("demo", 1502, true));
		assertEquals(100000 - 1200 - 6000, a.money);
		key(20);
	}

	@Test
	public void tryOnShowsTheItemBeforeBuying() throws Exception {
		// Category 4 opens the salon (state 31) in try-on mode, where moving the selection shows
		// that item; category 6 opens the same state without try-on.
		GameScreen2.getShopItem(g, 4);
		assertTrue(waitState(31));
		assertTrue(g.salonPanel.tryOnMode);
		key(13);
		assertEquals(g.salonPanel.getSelectedItemId(), g.salonPanel.getShownId());
		key(20);
		GameScreen2.getShopItem(g, 6);
		assertTrue(waitState(31));
		assertFalse(g.salonPanel.tryOnMode);
		key(20);
	}

	@Test
	public void missingPicturesAreFetchedAndKeptInTheRecordStore() throws Exception {
		// findMissing is non-null while 402 has no picture; opening the panel with 402 owned
		// fetches it.
		assertNotNull(ItemDatabase.get("Item").findMissing(new int[] {402}));
		server().account("demo").items.add(Integer.valueOf(402));
		openOwnPanel();
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return ItemDatabase.get("Item").has(402);
			}
		}, 5000));
		assertNotNull(ItemDatabase.get("Item").getImage(402));
		((java.util.Hashtable<?, ?>) get(ItemDatabase.class, "stores")).clear();
		assertNull(ItemDatabase.get("Item").findMissing(new int[] {402, 0}));
		key(20);
	}

	@Test
	public void pictureStoreSkipsEmptyIdsAndBadBytes() {
		ItemDatabase db = ItemDatabase.load("Test");
		// Ids 0 and -1 are never asked for, the duplicate 7 is asked for once, and bad bytes mark
		// 7 as present while getImage stays null.
		assertNull(db.findMissing(new int[] {0, -1}));
		assertEquals(1, db.findMissing(new int[] {7, 7}).length);
		db.store(7, new byte[] {1, 2, 3});
		assertNull(db.findMissing(new int[] {7}));
		assertNull(db.getImage(7));
	}

	// ---- NPC rewards, lottery, ranking, gift box, codes and notices ---------------------------

	@Test
	public void npcRewardOnceThenNothingAndLevelUp() throws Exception {
		Server.Account a = server().account("demo");
		// Clearing rewardClaimed and exp makes the first talk pay rewardMoney and raise the level
		// by one.
		a.data.remove("rewardClaimed");
		a.exp = 0;
		final int level = GameScreen2.level;
		long money = a.money;
		talk();
		key(18);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen2.level == level + 1;
			}
		}, 5000));
		assertEquals(money + SocialService.rewardMoney, a.money);
		// again: no reward, the question page; skip
		talk();
		// Once the reward is claimed, fire leads to the question page (41), and 20 goes back to
		// play (1).
		key(18);
		assertEquals(41, state());
		key(20);
		assertEquals(1, state());
	}

	@Test
	public void lotteryPanelTakesANumberAndShowsResults() throws Exception {
		OptionListPanel side = new OptionListPanel();
		// Row 0 buys a ticket (state 21 takes the number), row 1 shows the results (state 43).
		side.addItem(0, "V\u00e9 s\u1ed1", "Mua", 0);
		side.addItem(0, "V\u00e9 s\u1ed1", "K\u1ebft qu\u1ea3", 1);
		GameScreen2.setSidePanel(g, side);
		g.setScreen(20);
		key(18);
		assertTrue(waitState(21));
		key(13);
		key(18);
		assertEquals(20, state());
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return server().account("demo").data.get("tickets") != null;
			}
		}, 5000));
		// the list leads to no talk: the pirate's talk next is his, with the reward
		final Server.Account a = server().account("demo");
		a.data.remove("rewardClaimed");
		final long paid = a.money + SocialService.rewardMoney;
		talk();
		key(18);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return a.money == paid;
			}
		}, 5000));
		g.setScreen(20);
		key(13);
		key(18);
		assertTrue(waitState(43));
		assertTrue(((OptionMenu) get(g, "popupText")).height > 2 * 15); // the title and result rows, not one
		// OK talks to the ticket girl; Return and Có there claim nothing: the reward is the pirate's
		a.data.remove("rewardClaimed");
		long money = a.money;
		// FIRE through the emulator leaves the results for the ticket girl's talk (40); claiming
		// there must not touch money or rewardClaimed.
		TestHost.key(TestHost.FIRE);
		assertTrue(waitState(40));
		key(18);
		assertEquals(41, state());
		key(18);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return g.dialog.isShowing(); // S158's note
			}
		}, 5000));
		assertEquals(money, a.money);
		assertNull(a.data.get("rewardClaimed"));
	}

	@Test
	public void rankingListsNamesAndScores() throws Exception {
		request(new Runnable() {
			public void run() {
				Network.sendRank();
			}
		});
		// The ranking answer opens state 42 with no dialog over it.
		assertTrue(waitState(42));
		assertFalse(g.dialog.isShowing());
		key(18);
	}

	@Test
	public void giftBoxOpensAtZeroAndGivesGifts() throws Exception {
		Server.Account a = server().account("demo");
		SocialService.giftDelayMs = 1500;
		// giftAt 1.5 s ahead, with the client flags reset, lets the box open within the 8 s wait.
		a.data.put("giftAt", Long.valueOf(System.currentTimeMillis() + 1500));
		GameScreen2.giftOpened = false;
		GameScreen2.countdownMs = 0;
		GameScreen2.timeUpSent = false;
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen2.giftOpened;
			}
		}, 8000));
		long money = a.money;
		openGiftMenu(0);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				// After the gift is claimed, the client restarts its countdown from giftDelayMs
				// (1500) and demo gains 1000.
				return !GameScreen2.giftOpened && GameScreen2.countdownMs == 1500;
			}
		}, 5000));
		assertEquals(money + 1000, a.money);
		// nothing more to open
		g.closeDialog();
		// A second open with nothing left gives state 7.
		openGiftMenu(0);
		assertTrue(waitState(7));
	}

	/**
	 * Options, two rows down, fire opens the gift menu; item steps down then fire: 0 opens the
	 * box, 1 the code input (state 14).
	 */
	static void openGiftMenu(int item) {
		key(19);
		key(13);
		key(13);
		key(18);
		for (int i = 0; i < item; i++) {
			key(13);
		}
		key(18);
	}

	@Test
	public void giftCodeRightWrongAndEmpty() throws Exception {
		Server.Account a = server().account("demo");
		a.data.remove("codes");
		long money = a.money;
		openGiftMenu(1);
		assertEquals(14, state());
		// A right code pays 10000 once; a wrong one shows a dialog and pays nothing.
		type("PI2011");
		key(18);
		TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return server().account("demo").data.get("codes") != null;
			}
		}, 5000);
		assertEquals(money + 10000, a.money);
		openGiftMenu(1);
		type("SAI");
		key(18);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return g.dialog.isShowing();
			}
		}, 5000));
		assertEquals(money + 10000, a.money);
		g.closeDialog();
		openGiftMenu(1);
		// An empty code sends nothing and returns to play (state 1).
		key(18); // empty: nothing is sent
		assertEquals(1, state());
	}

	@Test
	public void topUpIsRefused() throws Exception {
		// canSell on and credit 0: a card number is refused with a dialog, and the SMS entry
		// refuses right away.
		GameScreen2.canSell = true;
		GameScreen2.credit = 0;
		GameScreen2.openSmsMenu(g);
		assertEquals(35, state());
		key(18); // VMS card
		assertEquals(37, state());
		type("123456");
		key(18);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return g.dialog.isShowing();
			}
		}, 5000));
		g.closeDialog();
		GameScreen2.openSmsMenu(g);
		for (int i = 0; i < 6; i++) {
			key(13); // past the six carrier cards to the SMS top-up with no credit
		}
		key(18);
		assertTrue(g.dialog.isShowing());
	}

	@Test
	public void noticeScrollsAndAlertShows() throws Exception {
		// notice puts the text in the scrolling banner's message; alert opens state 7 with a
		// dialog.
		SocialService.instance.notice("B\u1ea3o tr\u00ec l\u00fac 5 gi\u1edd");
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return "B\u1ea3o tr\u00ec l\u00fac 5 gi\u1edd".equals(get(Banner.getInstance(), "message"));
			}
		}, 5000));
		SocialService.instance.alert("demo", "Ch\u00fa \u00fd");
		assertTrue(waitState(7));
		assertTrue(g.dialog.isShowing());
	}
}
