package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.TestHost.get;
import static unnamed.TestHost.set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.FarmService;
import server.Server;

/**
 * The house event (map 500), the farm (map 501) and the fishing rooms
 * (202-204), logged in to the stand-in as "alice"; "bobby" owns the farm that is visited and
 * holds a fishing seat. Tests run in name order because they walk from map to map.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FarmTest {
	static GameScreen2 g;

	@BeforeClass
	public static void logIn() throws Exception {
		TestHost.setUp();
		TestHost.logIn("alice");
		go(500);
		g = GameScreen2.instance;
	}

	static Server server() {
		return Server.current;
	}

	static Server.Account alice() {
		return server().account("alice");
	}

	static void go(final int map) {
		if (GameScreen2.instance != null) {
			GameScreen2.instance.enterMap(map, 0);
		} else {
			GameState.mapId = map;
			GameState.hasSavedPosition = false;
		}
		Core.App.manager.navigate((short) (GameScreen2.instance != null ? 22 : 4), false);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return TestHost.screen() instanceof GameScreen2 && GameScreen2.instance.mapId == map;
			}
		}, 10000));
		g = GameScreen2.instance;
		TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return ((Integer) get(g, "action")).intValue() != 0;
			}
		}, 10000);
		TestHost.pause(300);
	}

	static int state() {
		return ((Integer) get(g, "state")).intValue();
	}

	static boolean waitFor(TestHost.Cond c) {
		return TestHost.waitFor(c, 5000);
	}

	static void key(int k) {
		g.handleKey(k);
		TestHost.pause(80);
	}

	static FarmManager farm() {
		return FarmManager.getInstance();
	}

	static FarmCell cell(int i) {
		return ((FarmCell[]) get(farm(), "cells"))[i];
	}

	/** Stands the avatar just left of a farm spot (the band the farm tests) and waits a frame. */
	static void standBy(int x, int y) {
		GameScreen2.player.setPosition(x - 11 - 5, y - 34 + 10);
		TestHost.pause(250);
	}

	/** Enters the farm of the house's host the way the house does it (exit 2: the bus). */
	static void toFarm(int hostId) {
		final int n = FarmService.farm(hostId == 0 ? alice() : server().accountById(hostId)).cells.size();
		Network.newPacket();
		Network.requestHouse(hostId);
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return FarmManager.cellTypes != null && FarmManager.cellTypes.length == n;
			}
		}));
		busToFarm();
	}

	/** Takes the bus to the farm (map 501). */
	static void busToFarm() {
		Network.newPacket(); // walked up to the top door: the last report lies there
		Network.sendPosition(228, 34);
		g.enterBus();
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return TestHost.screen() instanceof GameScreen2 && GameScreen2.instance.mapId == 501;
			}
		}, 10000));
		g = GameScreen2.instance;
		TestHost.pause(400);
		for (Server.Session s : server().onMap(50000)) {
			assertTrue(s.account != alice()); // map 500's others no longer see the player
		}
	}

	// ---- house event and farm ----------------------------------------------------------------

	@Test
	public void a1_houseEventChoiceAndBet() throws Exception {
		final EventManager ev = EventManager.getInstance();
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return ev.isMainOpen();
			}
		}, 15000));
		assertEquals("alice", EventManager.hostName);
		assertTrue(waitState(25));
		key(13);
		assertEquals(2, ev.getSelection());
		long money = alice().money;
		key(19); // the choice
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return ev.isSubOpen() && ev.isBetting();
			}
		}));
		assertEquals(Integer.valueOf(2), server().online("alice").data.get("eventChoice"));
		TestHost.pause(200);
		assertEquals(26, state());
		key(18); // the bet of 100 -> currency choice
		assertTrue(ev.isChoiceOpen());
		TestHost.pause(200);
		key(18);
		assertFalse(ev.isSubOpen());
		final long before = money;
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return Math.abs(alice().money - before) == 100;
			}
		}));
	}

	@Test
	public void b1_enterOwnFarm() throws Exception {
		toFarm(0);
		assertTrue(GameConfig.isLocal);
		assertEquals(4, ((Integer) get(farm(), "cellCount")).intValue());
		assertTrue(cell(0).isRipe());
		assertEquals(1, cell(2).getState());
		assertEquals(3, farm().getSlotCount());
		final Monster hen = farm().getPlot(0);
		final int x = hen.getX(), y = hen.getY();
		assertTrue("the animals wander", TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return hen.getX() != x || hen.getY() != y;
			}
		}, 15000));
		assertTrue(hen.getX() <= 264 && hen.getY() <= 216);
		new FarmMap(g).onExit(4); // back to the house: map 500 has her where she stands, at the top door
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				for (Server.Session s : server().onMap(50000)) {
					if (s.account == alice() && GameScreen2.instance.mapId == 500) {
						return s.x == GameScreen2.player.getX() && s.y == GameScreen2.player.getY();
					}
				}
				return false;
			}
		}));
		g = GameScreen2.instance;
		busToFarm();
	}

	@Test
	public void b2_buyCell() throws Exception {
		alice().money = 1000;
		standBy(((Integer) get(farm(), "cursorX")).intValue(), ((Integer) get(farm(), "cursorY")).intValue() + 5);
		assertTrue(farm().isAtBuySpot()); // the buy spot
		assertTrue(((HealthBar) get(farm(), "infoBubble")).isVisible());
		key(18);
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return ((Integer) get(farm(), "cellCount")).intValue() == 5;
			}
		}));
		assertEquals(800, alice().money);
		assertEquals(5, FarmService.farm(alice()).cells.size());
		alice().money = 100; // not enough for the next one
		key(18);
		TestHost.pause(500);
		assertEquals(5, FarmService.farm(alice()).cells.size());
	}

	/** Opens the action bar beside cell i through the map screen (state 1, key 18). */
	void openBar(int i) throws Exception {
		key(20);
		set(g, "state", Integer.valueOf(1));
		standBy(cell(i).getMapX(), cell(i).getMapY() + 5);
		key(18);
		assertTrue(farm().isMainOpen());
		assertEquals(30, state());
	}

	@Test
	public void c1_plant() throws Exception {
		openBar(2);
		key(18); // plant -> the seed list
		assertTrue(farm().isSubOpen());
		assertEquals(28, state());
		key(18);
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return cell(2).isPlanted();
			}
		}));
		assertFalse(cell(2).isWaiting()); // the reply clears the mark: fertiliser only advances it
		TestHost.pause(2100);
		farm().advanceGrowth(); // fertiliser on the new crop: a fifth of its 60 s off what is left
		assertTrue(FarmManager.cellY[2] <= 46 && FarmManager.cellY[2] >= 44);
		assertEquals(2, FarmManager.seedCounts[0]);
		assertEquals(2, FarmService.farm(alice()).items.get(101).intValue());
		// no seeds left: S110 and no list
		FarmManager.seedCounts[0] = 0;
		cell(3).setState(1);
		openBar(3);
		key(18);
		assertFalse(farm().isSubOpen());
	}

	@Test
	public void d1_tend() throws Exception {
		openBar(1); // weeds, dry, needs care: weed, spray, water, dig, info
		assertEquals(Strings.get(116), farm().handleMainKey(18)); // no weeding tool left
		farm().openMainPanel();
		farm().handleMainKey(15);
		assertNull(farm().handleMainKey(18)); // spray uses the one spray can
		assertFalse(cell(1).needsSpray());
		farm().openMainPanel();
		farm().handleMainKey(15);
		assertNull(farm().handleMainKey(18)); // water
		assertFalse(cell(1).needsWater());
		assertEquals(1, FarmManager.toolCounts[0]);
		cell(1).setDry(true);
		FarmManager.toolCounts[0] = 0;
		farm().openMainPanel();
		farm().handleMainKey(15);
		assertEquals(Strings.get(115), farm().handleMainKey(18));
		farm().openMainPanel();
		farm().handleMainKey(14);
		farm().handleMainKey(14);
		farm().handleMainKey(18); // dig
		assertEquals(1, cell(1).getState());
	}

	@Test
	public void e1_harvestOwnRipeCell() throws Exception {
		final long money = alice().money;
		openBar(0);
		assertNull(farm().handleMainKey(18));
		assertTrue(cell(0).isHarvested());
		farm().openMainPanel();
		assertEquals(2, ((Integer) get(farm(), "menuCount")).intValue()); // no second harvest
		assertTrue(waitFor(new TestHost.Cond() { // the stand-in records it (a hit on the own farm)
			public boolean ok() {
				return FarmService.farm(alice()).harvested == 1 && alice().money == money + 30;
			}
		}));
	}

	@Test
	public void e2_itemPanelBuysAnOfferedGood() throws Exception {
		alice().money = 1000;
		assertEquals(101, openOfferedGood().getSelectedIndex());
		final int held = FarmService.farm(alice()).items.get(101).intValue();
		key(18);
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return alice().money == 950 && FarmService.farm(alice()).items.get(101).intValue() == held + 1;
			}
		}));
		key(20);
		assertFalse(farm().isHarvestOpen());
		// too little money: the refusal (4) closes the panel; the next key adds no money
		alice().money = 10;
		openOfferedGood();
		key(18);
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return !farm().isHarvestOpen();
			}
		}));
		final int shown = GameScreen2.player.getMoney();
		key(20);
		assertEquals(shown, GameScreen2.player.getMoney());
	}

	/** Cell 2's goods (item panel, state 29) with an offered good picked: 18 buys it (sendSell). */
	ItemListPanel openOfferedGood() throws Exception {
		openBar(2); // planted: ..., dig, info
		key(14); // the last action: info
		key(18);
		assertTrue(waitState(29));
		ItemListPanel p = (ItemListPanel) get(farm(), "menuPanel");
		for (int i = 0; i < 12 && p.getState() != 16; i++) {
			key(13);
		}
		assertEquals(16, p.getState());
		return p;
	}

	/** Opens the bar for animal j as the map screen does once the player stands by it. */
	Monster animal(int j) throws Exception {
		key(20);
		set(g, "state", Integer.valueOf(1));
		Monster m = farm().getPlot(j);
		for (int k = 0; k < farm().getSlotCount(); k++) {
			farm().getPlot(k).x = k == j ? 200 : 20;
			farm().getPlot(k).y = k == j ? 150 : 40;
		}
		GameScreen2.player.setPosition(m.getX() + (m.getWidth() >> 1) - 11, m.getY() + m.height - 34);
		TestHost.pause(120);
		key(18);
		assertTrue(farm().isMainOpen());
		assertEquals(j, farm().selectedPlot);
		return m;
	}

	@Test
	public void f1_animals() throws Exception {
		final Monster hen = animal(0);
		assertNull(farm().handleMainKey(18)); // feed: grain for the hen
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return hen.getStatus() == 0;
			}
		}));
		assertEquals(4, FarmService.farm(alice()).items.get(1).intValue());
		animal(0);
		assertEquals(Strings.get(86), farm().handleMainKey(18)); // not hungry now
		animal(0);
		farm().handleMainKey(15);
		farm().handleMainKey(15);
		assertEquals(Strings.get(85), farm().handleMainKey(18)); // not grown: no sale
		final Monster pig = animal(1);
		farm().handleMainKey(15);
		assertNull(farm().handleMainKey(18)); // cure: medicine 8 for bit 4
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return pig.getStatus() == 0;
			}
		}));
		animal(1);
		farm().handleMainKey(15);
		assertEquals("Vật nuôi của bạn|không bị bệnh gì!", farm().handleMainKey(18));
		final long money = alice().money;
		animal(2);
		farm().handleMainKey(14);
		assertNull(farm().handleMainKey(18)); // sell the grown cow
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return alice().money == money + 500;
			}
		}));
		assertEquals(2, farm().getSlotCount());
		// the coop with eggs opens the bar by itself; 18 collects them
		key(20);
		set(g, "state", Integer.valueOf(1));
		standBy(Layout.chickenPos.x + 16, Layout.chickenPos.y + 10);
		assertTrue(farm().isMainOpen());
		assertTrue(farm().isCancelMode);
		key(18);
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return alice().money == money + 500 + 40;
			}
		}));
		assertFalse(farm().isFlagSet((byte) 1));
	}

	/** The house panel's 18 opens a text: the name of whose house to visit; the bus then goes to that farm. */
	@Test
	public void g0_visitThroughTheHouse() throws Exception {
		final Server.Account bob = server().account("bobby");
		go(500);
		assertTrue(waitState(25));
		KeyState.lastKey = 0;
		key(18);
		assertEquals(14, state());
		TestHost.type("bobby");
		KeyState.lastKey = 0;
		key(18);
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return "bobby".equals(EventManager.hostName) && !GameConfig.isLocal;
			}
		}));
		busToFarm();
		assertEquals(bob.id, GameConfig.playerId);
		assertEquals(FarmService.farm(bob).cells.size(), ((Integer) get(farm(), "cellCount")).intValue());
	}

	@Test
	public void g1_visitFarm() throws Exception {
		final Server.Account bob = server().account("bobby");
		final FarmService.Farm bf = FarmService.farm(bob);
		go(500);
		toFarm(bob.id);
		assertFalse(GameConfig.isLocal);
		assertEquals(bob.id, GameConfig.playerId);
		openBar(0); // only the ripe cell can be taken
		assertEquals(1, ((Integer) get(farm(), "menuCount")).intValue());
		farm().handleMainKey(18);
		assertFalse(cell(0).isRipe());
		go(500); // leaving hands the harvest in
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return bf.stolen == 1;
			}
		}));
		// a guard dog blocks about three visits in four: S247, sendBlocked, nothing handed in
		FarmService.farm(bob).animals.add(FarmService.farm(alice()).animals.get(0));
		bf.cells.get(3).seed = 101;
		bf.cells.get(3).growth = 1;
		bf.cells.get(3).plantedAt = 0;
		FarmService.farm(bob).animals.get(3).kind = 4;
		boolean blocked = false;
		for (int i = 0; i < 8 && !blocked; i++) {
			toFarm(bob.id);
			blocked = ((Boolean) get(farm(), "isBlocked")).booleanValue();
			if (!blocked) {
				go(500);
			}
		}
		assertTrue(blocked);
		assertTrue(farm().getPlot(3).getX() > 300); // the dog (type 4) starts at 400, 190
		assertFalse(cell(0).isRipe()); // taken on the first visit: nothing left
		openBar(3);
		farm().handleMainKey(18);
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return bf.blockedVisits == 1;
			}
		}));
		go(500);
		TestHost.pause(300);
		assertEquals(1, bf.stolen);
	}

	// ---- fishing ------------------------------------------------------------------------------

	@Test
	public void h1_fishing() throws Exception {
		server().addAccount("fisher", "123").level = 12;
		final Peer bob = new Peer("fisher");
		bob.enter(20200, 100, 200);
		bob.send(1106, new Server.Out());
		bob.send(1107, new Server.Out().i(3));
		assertNotNull(bob.next(-1, 3000));
		go(202); // alice starts at level 12
		assertTrue("chairs " + GameState.chairs.length + " map " + GameState.mapId + " " + GameScreen2.waypoint.findChair(300, 130, 22, 34), GameState.chairs.length > 3);
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return FishingRoom.getInstance().slots[3].occupied;
			}
		}));
		final FishingRoom f = FishingRoom.getInstance();
		int[] c = GameState.chairs[2];
		GameScreen2.player.setPosition(c[0] + (c[2] >> 1) - 11, c[1] + c[3] - 34);
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return FishingRoom.playing && f.getPlayerSlot() == 2;
			}
		}));
		assertNotNull(bob.next(-1, 3000)); // -1 sub 0: alice took seat 2
		assertEquals(23, state());
		key(19); // the left soft key opens nothing on a seat
		assertFalse(f.panelOpen);
		key(18); // cast
		assertTrue(f.hasFlag((byte) 1));
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return f.hasFlag((byte) 4); // a bite
			}
		}));
		long money = alice().money;
		key(18); // strike
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return f.hasFlag((byte) 5);
			}
		}));
		assertTrue(f.slots[2].rod.isState((byte) 3));
		assertEquals(1, f.slots[2].rod.getSubState());
		assertEquals(String.valueOf(alice().money - money), GameScreen2.floatingText);
		assertNotNull(bob.next(-4, 3000));
		// too early: the strike before a bite ends the round with a note (-11), the rod comes in (-9)
		key(18);
		key(18);
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return f.hasFlag((byte) 0) && f.slots[2].rod.isState((byte) -1) && g.dialog.isShowing();
			}
		}));
		key(20); // leaves the seat, standing on the chair without being seated again (a first 20 may only close the "too early" note)
		if (state() != 1) {
			key(20);
		}
		assertEquals(1, state());
		assertNotNull(bob.next(-7, 3000));
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return server().online("alice").data.get("fishSeat") == null;
			}
		}));
		assertFalse(FishingRoom.playing);
		bob.close();
	}

	@Test
	public void h2_fishingRefusals() throws Exception {
		final FishingRoom f = FishingRoom.getInstance();
		alice().level = 5;
		int[] c = GameState.chairs[4];
		GameScreen2.player.setPosition(c[0] + (c[2] >> 1) - 11, c[1] + c[3] - 34);
		TestHost.pause(1000);
		GameScreen2.player.setPosition(100, 60);
		TestHost.pause(300);
		assertFalse(FishingRoom.playing);
		assertNull(server().online("alice").data.get("fishSeat"));
		assertFalse(GameScreen2.sittingOnChair);
		// client side: seated but under level 10, a key is refused (S67) and the player stands up
		g.closeDialog();
		set(GameScreen2.player, "level", Integer.valueOf(5));
		g.openGameMenu();
		key(18);
		assertEquals(7, state());
		assertFalse(f.hasFlag((byte) 0));
		// a closed room
		alice().level = 12;
		FarmService.current.setClosed(204, true);
		go(204);
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return g.dialog.isShowing();
			}
		}));
		FarmService.current.setClosed(204, false);
	}

	static boolean waitState(final int s) {
		return waitFor(new TestHost.Cond() {
			public boolean ok() {
				return state() == s;
			}
		});
	}

	/** Walks onto exit i of the map (its question or NPC menu follows). */
	static void onExit(int i) throws Exception {
		int[] e = ((int[][]) get(GameScreen2.waypoint, "exits"))[i];
		GameScreen2.player.setPosition(e[0] + (e[2] >> 1) - 11, e[1] + e[3] - 34 + 2);
	}

	/** The pick room (card hall spot 31): the question, the rows (-318), a round's result, leaving. */
	@Test
	public void i1_pickRoom() throws Exception {
		go(301);
		g.closeDialog();
		alice().money = 1000;
		onExit(31);
		assertTrue(waitState(44));
		key(20); // "no": nothing asked
		assertEquals(1, state());
		onExit(31);
		assertTrue(waitState(44));
		key(19); // "yes": the rows
		assertTrue(waitState(12));
		key(18); // row 1 (stake 100): picked and sent
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return alice().data.get("pickRounds") != null;
			}
		}));
		TestHost.pause(200);
		assertEquals(7, state());
		assertTrue(((String[]) get(g.dialog, "lines"))[0].startsWith("Phòng may mắn"));
		assertTrue(alice().money == 900 || alice().money == 1300);
		key(20);
		assertEquals(1, state());
		onExit(31);
		assertTrue(waitState(44));
		key(19);
		assertTrue(waitState(12));
		assertTrue(server().online("alice").data.containsKey("pickRoom"));
		key(20); // leaves the room
		assertEquals(1, state());
		assertTrue(waitFor(new TestHost.Cond() {
			public boolean ok() {
				return !server().online("alice").data.containsKey("pickRoom");
			}
		}));
	}

	/** The fishing shop (shop 3): "cauca" typed on map 200, and the fishing-items NPC (type 4). */
	@Test
	public void j1_fishingShop() throws Exception {
		go(200);
		g.closeDialog();
		GameScreen2.player.setPosition(200, 200);
		TestHost.type("cauca");
		assertEquals(5, state());
		KeyState.lastKey = 0;
		key(18);
		assertTrue(waitState(4));
		assertEquals(201, g.shopPanel.getSelectedItemId()); // the bait, first good of shop 3
		key(20);
		assertEquals(1, state());
		onExit(5); // NPC 4: intro and trade
		assertTrue(waitState(46));
		GameScreen2.player.setPosition(200, 200);
		key(13);
		key(18);
		assertTrue(waitState(4));
		assertEquals(201, g.shopPanel.getSelectedItemId());
		key(20);
	}
}
