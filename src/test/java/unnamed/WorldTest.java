/*
 * Integration tests of the world map, the players on it and the rules read from map data. They run
 * in name order, so the letter prefixes set the sequence and a test may start where the previous
 * one left the MIDlet. The host and the running server.Server are taken once; the client is read
 * through GameScreen2 statics and reflective get and set, and driven by key events. enterWorld
 * reuses map 0 when the player already stands there and otherwise logs in again. meet adds a
 * second account as a Peer on the same server, and closePeer ends it after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.TestHost.get;
import static unnamed.TestHost.ok;
import static unnamed.TestHost.set;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.Server.Out;

/**
 * The world map and its players through GameScreen2, ClientHandler and PetManager. The MIDlet
 * plays "demo"; a second user, "alice", is a raw socket client speaking the wire protocol.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

	/**
	 * Shared by all tests; the server-side checks read accounts and sessions from it.
	 */
	static server.Server srv;
	/**
	 * The second client of the current test, or null; it is closed after each test.
	 */
	Peer peer;

	@BeforeClass
	public static void start() throws Exception {
		TestHost.setUp();
		srv = server.Server.current;
		// rested enough to fight (a fight needs energy <= 80)
		srv.account("demo").energy = 50;
	}

	@After
	public void closePeer() {
		if (peer != null) {
			peer.close();
		}
	}

	static GameScreen2 gs() {
		return (GameScreen2) TestHost.screen();
	}

	static int state() {
		// state is a private field of the screen, read by reflection as a boxed Integer.
		return ((Integer) get(gs(), "state")).intValue();
	}

	static Pet me() {
		return GameScreen2.player;
	}

	static server.Server.Session session() {
		return srv.online("demo");
	}

	/** Holds a key down until the condition holds (or ms pass), then releases it. */
	static boolean hold(int key, TestHost.Cond until, long ms) {
		// The key goes straight to the emulator's display, so the game sees it held until
		// keyReleased. The result is whether the condition held before the time ran out, and the
		// 100 ms pause follows the release in either case.
		org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		boolean r = TestHost.waitFor(until, ms);
		org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		TestHost.pause(100);
		return r;
	}

	static TestHost.Cond atLeast(final boolean x, final int v) {
		return new TestHost.Cond() {
			public boolean ok() {
				// x true compares the player's x, false the y.
				return (x ? me().getX() : me().getY()) >= v;
			}
		};
	}

	static TestHost.Cond onMap(final int id) {
		return new TestHost.Cond() {
			public boolean ok() {
				// All four must hold: the world screen (id 4), the given map, action -1, which a_
				// sees only after the bus arrival's action 0, and a built emote menu.
				return TestHost.screenId() == 4 && gs().mapId == id && gs().action == -1 && get(gs(), "emoteMenu") != null;
			}
		};
	}

	/** Login, area 0 from the map select screen, the loading screen, then the bus arrival. */
	static void enterWorld() {
		// Already on map 0, not seated (pose 7) and outside a dungeon: moving the player to
		// 120,268 is enough, and the login is skipped.
		if (onMap(0).ok() && state() == 1 && me().pose != 7 && GameScreen2.dungeonId == 0) {
			me().setPosition(120, 268);
			return;
		}
		GameState.lastArea = -1;
		// Screen 21 is the map select that the bus and the character-menu quit lead to; when still
		// connected there as demo, choosing area 0 replaces a new login.
		if (TestHost.screenId() == 21 && NetworkSession.isConnected() && "demo".equals(GameScreen2.playerName)) {
			set(TestHost.screen(), "areaIndex", Integer.valueOf(0));
			ok("map select", new TestHost.Cond() {
				public boolean ok() {
					return MapSelectTest.state() == 0;
				}
			}, 8000);
		} else {
			MapSelectTest.login("demo", "123");
		}
		// FIRE enters the chosen area; screen 22 is the loading screen, then the arrival must
		// finish in state 1.
		TestHost.key(TestHost.FIRE);
		assertTrue("loading", TestHost.waitForScreen(22, 4000));
		ok("arrived", onMap(0), 10000);
		assertEquals(1, state());
	}

	static Pet pet(String name) {
		PetManager m = PetManager.getInstance();
		// Gives the first pet with that name, or null when none is shown.
		for (int i = 0; i < m.getPetCount(); i++) {
			if (m.getPet(i).name.equals(name)) {
				return m.getPet(i);
			}
		}
		return null;
	}

	static TestHost.Cond hasPet(final String name, final boolean present) {
		return new TestHost.Cond() {
			public boolean ok() {
				return (pet(name) != null) == present;
			}
		};
	}

	/** Walks from where the player is put (x, y) with key until the screen leaves map from. */
	static void walkOut(int x, int y, int key) {
		// The map change is seen as a new screen object, so the condition compares identity with
		// the screen from before the walk.
		me().setPosition(x, y);
		final GameScreen2 before = gs();
		assertTrue(hold(key, new TestHost.Cond() {
			public boolean ok() {
				return TestHost.screen() != before;
			}
		}, 4000));
	}

	// ---- arriving, walking, exits and NPCs

	@Test
	public void a_arriveWithThePlayersOfTheMap() throws Exception {
		// Alice enters map 0 before demo logs in, so she has to arrive with the players sent on
		// arrival.
		peer = new Peer("alice");
		peer.enter(0, 200, 250);
		GameState.lastArea = -1;
		MapSelectTest.login("demo", "123");
		TestHost.key(TestHost.FIRE);
		assertTrue(TestHost.waitForScreen(22, 4000));
		assertTrue(TestHost.waitForScreen(4, 4000));
		ok("bus arriving", new TestHost.Cond() { // once init() has run
			public boolean ok() {
				return gs().action == 0;
			}
		}, 2000);
		ok("alice is shown", hasPet("alice", true), 3000);
		assertEquals(0, session().mapId);
		assertEquals(0, GameScreen2.dungeonId);
		ok("bus done", onMap(0), 8000);
		// statusText joins level and exp, so level 3 with exp 40 shows "3+40%".
		assertEquals(srv.account("demo").level + "+" + srv.account("demo").exp + "%", get(gs(), "statusText"));
		assertEquals(GameState.portal(0).x, me().getX());
		// The arrival point is 44 px above portal 0, at its x.
		assertEquals(GameState.portal(0).y - 44, me().getY());
		assertTrue(me().getNameTag().isVisible());
		// Alice's peer gets frame -419 for demo's entry: two ints, 2 and 0, a boolean that is
		// skipped, then demo's name.
		DataInputStream join = peer.await(-419);
		assertEquals(2, join.readInt());
		assertEquals(0, join.readInt());
		join.readBoolean();
		assertEquals("demo", join.readUTF());
	}

	@Test
	public void b_walkBlocksCameraAndChairs() {
		enterWorld();
		int y0 = me().getY();
		// to the chair at 168..192 x 248..258: right, then up until seated
		assertTrue(hold(TestHost.RIGHT, atLeast(true, 150), 4000));
		// Walking right does not change y.
		assertEquals(y0, me().getY());
		assertTrue("seated", hold(TestHost.UP, new TestHost.Cond() {
			public boolean ok() {
				return me().pose == 7;
			}
		}, 4000));
		TestHost.pause(200);
		// The player is still seated 200 ms after UP is released.
		assertEquals(7, me().pose);
		assertTrue("stands up", hold(TestHost.DOWN, new TestHost.Cond() {
			public boolean ok() {
				return me().pose != 7;
			}
		}, 1000));
		// the camera follows to the right
		int cam = gs().camera.getOffsetX();
		// The camera offset goes down as the player walks right.
		assertTrue(hold(TestHost.RIGHT, atLeast(true, 280), 5000));
		assertTrue(gs().camera.getOffsetX() < cam);
		// the top wall (row 0 blocked at x 264..) stops the walk
		assertFalse(hold(TestHost.UP, new TestHost.Cond() {
			public boolean ok() {
				return me().getY() + 26 < 24;
			}
		}, 4000));
		int y = me().getY();
		assertTrue("stopped at the wall: " + y, y + 34 > 24 && y < 60);
		TestHost.pause(300);
		// Nothing moves the player once the key is up.
		assertEquals(y, me().getY());
	}

	@Test
	public void c_exitsLeadToTheNextMapAndTheBusLeaves() {
		enterWorld();
		walkOut(440, 130, TestHost.RIGHT);
		ok("map 1", onMap(1), 6000);
		// Arrival beside the door of map 1, 27 px right of portal 1 and 34 px above it.
		assertEquals(GameState.portal(1).x + 27, me().getX());
		assertEquals(GameState.portal(1).y - 34, me().getY());
		ok("server has map 1", new TestHost.Cond() {
			public boolean ok() {
				// The server tracks client map 1 as map 100.
				return session().mapId == 100;
			}
		}, 3000);
		// back left to the park, arriving beside its right door (portal 3)
		walkOut(20, 130, TestHost.LEFT);
		ok("map 0", onMap(0), 6000);
		assertEquals(GameState.portal(3).x - 27, me().getX());
		// exit 0 with the character menu open: no bus, the menu stays
		TestHost.key(TestHost.SOFT1);
		me().setPosition(30, 270);
		TestHost.pause(500);
		assertEquals(8, state());
		assertTrue(gs().action != 4);
		me().setPosition(100, 268);
		TestHost.key(TestHost.SOFT2);
		assertEquals(1, state());
		// exit 0, the bus stop: the bus leaves for the map select screen
		assertTrue(hold(TestHost.LEFT, new TestHost.Cond() {
			public boolean ok() {
				return gs().action == 4;
			}
		}, 4000));
		assertTrue(TestHost.waitForScreen(21, 6000));
		ok("server left the map", new TestHost.Cond() {
			public boolean ok() {
				// -1 on the server means the session is on no map.
				return session().mapId == -1;
			}
		}, 3000);
	}

	@Test
	public void d_quitFromTheCharacterMenu() {
		enterWorld();
		TestHost.key(TestHost.SOFT1);
		assertEquals(8, state());
		OptionMenu m = (OptionMenu) get(gs(), "optionMenu");
		// At most five DOWN presses to reach item 4, so a menu that never gets there ends in the
		// assert below rather than in a loop.
		for (int i = 0; i < 5 && m.getSelectedIndex() != 4; i++) {
			TestHost.key(TestHost.DOWN);
		}
		assertEquals(4, m.getSelectedIndex());
		TestHost.key(TestHost.FIRE);
		assertTrue(TestHost.waitForScreen(21, 3000));
		ok("server left the map", new TestHost.Cond() {
			public boolean ok() {
				return session().mapId == -1;
			}
		}, 3000);
		// the farm area is the house map 500, entered with sendEnterHouse
		ok("map select", new TestHost.Cond() {
			public boolean ok() {
				return MapSelectTest.state() == 0;
			}
		}, 8000);
		TestHost.key(TestHost.LEFT);
		TestHost.key(TestHost.FIRE);
		ok("house", new TestHost.Cond() {
			public boolean ok() {
				// The house is map 500 on the client and 50000 on the server.
				return TestHost.screenId() == 4 && gs().mapId == 500 && session().mapId == 50000;
			}
		}, 8000);
	}

	@Test
	public void e_npcsStandAndOpenTheirMenu() {
		enterWorld();
		// worldView holds the NpcManager; its two NPC sprites are read from its npcs field.
		NpcManager npcs = (NpcManager) get(gs(), "worldView");
		NpcSprite[] list = (NpcSprite[]) get(npcs, "npcs");
		assertEquals(2, list.length);
		// the lottery girl stands at y 86: behind a player below her, in front of one above
		me().setPosition(120, 110);
		TestHost.pause(200);
		// isAbove is false with the player below her (y 110) and true with the player above (y
		// 40).
		assertFalse(list[0].isAbove());
		me().setPosition(60, 40);
		TestHost.pause(200);
		assertTrue(list[0].isAbove());
		me().setPosition(120, 106);
		// From 120,106, holding UP walks onto her spot and opens her menu, state 46.
		assertTrue(hold(TestHost.UP, new TestHost.Cond() {
			public boolean ok() {
				return state() == 46;
			}
		}, 3000));
		// FIRE on the menu shows her intro text; the SOFT2 below closes it again.
		TestHost.key(TestHost.FIRE);
		ok("intro", new TestHost.Cond() {
			public boolean ok() {
				return ((Boolean) get(gs(), "introShown")).booleanValue();
			}
		}, 2000);
		assertTrue(((String) get(gs(), "npcIntro")).length() > 0);
		TestHost.key(TestHost.SOFT2);
		assertFalse(((Boolean) get(gs(), "introShown")).booleanValue());
		TestHost.key(TestHost.SOFT2); // the player stepped off the spot: the menu stays closed
		assertFalse(TestHost.waitFor(stateIs(46), 500));
		me().setPosition(92, 88); // from the side at the spot's top edge: the feet step off as well
		// Walking right onto the spot opens the menu again; SOFT2 then closes it, and it does not
		// come back.
		assertTrue(hold(TestHost.RIGHT, stateIs(46), 3000));
		TestHost.key(TestHost.SOFT2);
		assertFalse(TestHost.waitFor(stateIs(46), 500));
	}

	@Test
	public void f_dungeonOfMap4() {
		enterWorld();
		walkOut(440, 130, TestHost.RIGHT);
		ok("map 1", onMap(1), 6000);
		// Walking up from the top of map 1 leads to map 4.
		walkOut(230, 20, TestHost.UP);
		ok("map 4", onMap(4), 6000);
		me().setPosition(240, 82);
		// the gate asks for the map's zones (-430): the teleport menu; the second zone is joined
		assertTrue(hold(TestHost.UP, new TestHost.Cond() {
			public boolean ok() {
				return state() == 3;
			}
		}, 4000));
		// DOWN picks the second zone; the client and the server both land on dungeon 401, zone 2.
		TestHost.key(TestHost.DOWN);
		TestHost.key(TestHost.FIRE);
		ok("zone 2 of map 4", new TestHost.Cond() {
			public boolean ok() {
				return GameScreen2.dungeonId == 401 && session().mapId == 401;
			}
		}, 4000);
		assertEquals(2, GameScreen2.zone);
		assertFalse("free to step left", gs().camera.isBlockedLeft(me().getX(), me().getY(), 34));
	}

	// ---- other players: "alice" is the second client

	/** The world on map 0 with alice entered at x, y; her avatar is shown. */
	Pet meet(int x, int y) throws IOException {
		// Each call starts a new Peer after enterWorld, and closePeer ends it after the test.
		enterWorld();
		peer = new Peer("alice");
		peer.enter(0, x, y);
		ok("alice appears", hasPet("alice", true), 3000);
		return pet("alice");
	}

	@Test
	public void g_meetAndPart() throws Exception {
		// Stored before meeting, so alice's avatar is built with her name tag shown.
		Storage.putInt("showName", 1);
		Pet a = meet(200, 250);
		assertTrue(a.hasNameTag());
		assertTrue(a.getNameTag().isVisible());
		assertEquals(200, a.getX());
		// Frame 420 with 0 takes alice off map 0 while her connection stays; closing the
		// connection below removes her again.
		peer.send(420, new Out().i(0));
		ok("alice left the map", hasPet("alice", false), 3000);
		peer.enter(0, 200, 250);
		ok("alice is back", hasPet("alice", true), 3000);
		peer.close();
		ok("alice quit", hasPet("alice", false), 3000);
	}

	@Test
	public void h_watchThemWalk() throws Exception {
		final Pet a = meet(200, 250);
		// Frame 424 walks alice to 260,250.
		peer.send(424, new Out().i(260).i(250));
		ok("a step", new TestHost.Cond() {
			public boolean ok() {
				return a.getX() > 200;
			}
		}, 3000);
		// She is first seen between 200 and 260, so the avatar moves in steps rather than jumping.
		assertTrue("step by step: " + a.getX(), a.getX() < 260);
		ok("arrived", new TestHost.Cond() {
			public boolean ok() {
				return a.getX() == 260 && a.getY() == 250;
			}
		}, 5000);
	}

	@Test
	public void i_publicChatAndLocalCommands() throws Exception {
		final Pet a = meet(200, 250);
		// A letter key opens the chat input, state 5, with 'h' in it; typing 'i' and pressing FIRE
		// sends "hi" and returns to state 1.
		TestHost.key('h');
		assertEquals(5, state());
		TestHost.type("i");
		TestHost.key(TestHost.FIRE);
		assertEquals(1, state());
		DataInputStream d = peer.await(422);
		// Public chat reaches alice as 422: 0, demo's id, then the text.
		assertEquals(0, d.readInt());
		assertEquals(me().id, d.readInt());
		assertEquals("hi", d.readUTF());
		ok("over my avatar", new TestHost.Cond() {
			public boolean ok() {
				return "hi".equals(get(me(), "speech"));
			}
		}, 2000);
		// Frame 1131 from alice puts her text over her avatar.
		peer.send(1131, new Out().str("chao"));
		ok("over hers", new TestHost.Cond() {
			public boolean ok() {
				return "chao".equals(a.getMessage());
			}
		}, 3000);
		// Takes the next 422 off alice's queue, so the null check at the end sees only frames sent
		// after the command.
		peer.await(422);
		boolean fps = Core.App.showFps;
		// The text "000fps" flips showFps and goes to no one: no 422 reaches alice within 500 ms.
		TestHost.key('x');
		((T9TextBox) get(gs(), "textInput")).setText("000fps");
		TestHost.key(TestHost.FIRE);
		assertEquals(!fps, Core.App.showFps);
		assertNull(peer.next(422, 500));
	}

	@Test
	public void j_emote() throws Exception {
		final Pet a = meet(200, 250);
		// FIRE opens the emote menu, state 2; nine DOWN presses and FIRE choose mood 5.
		TestHost.key(TestHost.FIRE);
		assertEquals(2, state());
		for (int i = 0; i < 9; i++) {
			TestHost.key(TestHost.DOWN);
		}
		TestHost.key(TestHost.FIRE);
		assertEquals(1, state());
		assertEquals(5, get(me(), "mood"));
		// Alice gets 425 with demo's id and mood 5; the first int is skipped.
		DataInputStream d = peer.await(425);
		d.readInt();
		assertEquals(me().id, d.readInt());
		assertEquals(5, d.readInt());
		// Her own 425 with 7 makes her avatar play anim 7 and take mood 7.
		peer.send(425, new Out().i(7));
		ok("she plays it", new TestHost.Cond() {
			public boolean ok() {
				return ((Integer) get(a, "anim")).intValue() == 7 && ((Integer) get(a, "mood")).intValue() == 7;
			}
		}, 3000);
	}

	@Test
	public void k_switchZone() throws Exception {
		enterWorld();
		peer = new Peer("alice");
		// Alice enters server map 1, so she is not among the pets on demo's map 0.
		peer.enter(1, 200, 250);
		assertNull(pet("alice"));
		// The zone list is sent from the server side, which opens the teleport menu, state 3,
		// without walking to a gate.
		server.WorldService.sendZones(srv, session());
		ok("teleport menu", new TestHost.Cond() {
			public boolean ok() {
				return state() == 3;
			}
		}, 3000);
		TestHost.key(TestHost.DOWN);
		TestHost.key(TestHost.FIRE);
		// DOWN and FIRE pick zone 2. The menu closes at once, and alice, on the same server map 1,
		// appears.
		assertEquals(1, state());
		ok("zone 2 joined", new TestHost.Cond() {
			public boolean ok() {
				return GameScreen2.dungeonId == 1 && GameScreen2.zone == 2 && pet("alice") != null;
			}
		}, 3000);
		assertEquals(1, session().mapId);
	}

	@Test
	public void l_settingsInTheWorld() {
		enterWorld();
		// Both settings are read first, so the test can check that each one changed.
		int name = me().nameTagMode;
		int way = GameScreen2.waypoint.showWay;
		TestHost.key(TestHost.SOFT1);
		assertEquals(8, state());
		TestHost.key(TestHost.FIRE);
		assertEquals(9, state());
		// In settings, state 9: RIGHT changes the first entry, DOWN moves on and RIGHT changes the
		// second; SOFT2 closes back to state 1.
		TestHost.key(TestHost.RIGHT);
		TestHost.key(TestHost.DOWN);
		TestHost.key(TestHost.RIGHT);
		TestHost.key(TestHost.SOFT2);
		assertEquals(1, state());
		assertTrue(me().nameTagMode != name && GameScreen2.waypoint.showWay != way);
		// The new values are stored under showName and showway.
		assertEquals(me().nameTagMode, Storage.getInt("showName"));
		assertEquals(GameScreen2.waypoint.showWay, Storage.getInt("showway"));
	}

	@Test
	public void m_fight() throws Exception {
		final Pet a = meet(150, 268);
		// The player walks right from 150,268 until alice counts as nearby.
		assertTrue("she is near", hold(TestHost.RIGHT, new TestHost.Cond() {
			public boolean ok() {
				return gs().nearbyFound;
			}
		}, 2000));
		// FIRE opens the action menu, and the fifth item starts the fight, which the server
		// reports to alice as 426 with demo's id and then hers.
		TestHost.key(TestHost.FIRE);
		for (int i = 0; i < 4; i++) {
			TestHost.key(TestHost.DOWN);
		}
		TestHost.key(TestHost.FIRE);
		DataInputStream d = peer.await(426);
		d.readInt();
		assertEquals(me().id, d.readInt());
		assertEquals(peer.id, d.readInt());
		// During the fight demo is in trade and alice cannot move; both are released within 5 s
		// without further input.
		assertTrue(me().inTrade);
		assertFalse(a.movable);
		TestHost.Cond released = new TestHost.Cond() {
			public boolean ok() {
				return !me().inTrade && a.movable;
			}
		};
		ok("released", released, 5000);
		// Frame 1128 with demo's id is alice starting a fight against demo.
		peer.send(1128, new Out().i(me().id));
		ok("she starts one", new TestHost.Cond() {
			public boolean ok() {
				return me().inTrade;
			}
		}, 3000);
		ok("released again", released, 5000);
	}

	static TestHost.Cond stateIs(final int s) {
		return new TestHost.Cond() {
			public boolean ok() {
				return state() == s;
			}
		};
	}

	/** Exit exit of controller m (an NPC spot): its menu, then its action item. */
	static void npcAction(WorldMap m, int exit) {
		// onExit is called directly on a controller built over the current screen, so no walking
		// is needed; DOWN and FIRE pick the second item of the NPC menu.
		m.onExit(exit);
		assertEquals(46, state());
		TestHost.key(TestHost.DOWN);
		TestHost.key(TestHost.FIRE);
	}

	@Test
	public void ma_npcMenusReachTheirJobs() {
		enterWorld();
		final GameScreen2 g = gs();
		// Each call builds a fresh controller over the same screen g; the SOFT2 after each job
		// returns to the map before the next one.
		npcAction(new FieldMap(g), 5); // the lottery girl: the side panel
		assertEquals(20, state());
		TestHost.key(TestHost.SOFT2);
		npcAction(new ResortMap(g), 5); // fishing items: shop 3
		ok("fishing shop", stateIs(4), 3000);
		assertEquals(201, g.shopPanel.getSelectedItemId());
		TestHost.key(TestHost.SOFT2);
		npcAction(new ShipMap(g), 7); // the salon: shop 6
		ok("salon", stateIs(31), 3000);
		assertFalse(g.salonPanel.tryOnMode);
		TestHost.key(TestHost.SOFT2);
		npcAction(new TownMap(g), 7); // Vincom: the try-on shop 4
		ok("try-on", stateIs(31), 3000);
		assertTrue(g.salonPanel.tryOnMode);
		TestHost.key(TestHost.SOFT2);
		npcAction(new TownMap(g), 5); // top-up: the SMS and card menu
		assertEquals(35, state());
		TestHost.key(TestHost.SOFT2);
		final server.Server.Account a = srv.account("demo");
		final long money = a.money;
		// Two caught fish are put into the server session, so the buyer pays 2 * FISH_PRICE.
		session().data.put("fishCaught", Integer.valueOf(2));
		npcAction(new ResortMap(g), 6); // the fish buyer pays for the catch
		ok("catch sold", new TestHost.Cond() {
			public boolean ok() {
				return a.money == money + 2 * server.FarmService.FISH_PRICE;
			}
		}, 3000);
		npcAction(new ShipMap(g), 5); // the pirate's dialog
		ok("pirate", stateIs(40), 3000);
		TestHost.key(TestHost.FIRE);
		// The pirate's dialog may go on to state 41, which SOFT2 closes.
		if (state() == 41) {
			TestHost.key(TestHost.SOFT2);
		}
		assertEquals(1, state());
	}

	@Test
	public void mz_cardInviteOnTheHallMap() throws Exception {
		enterWorld();
		// Enters card hall 301 as a door would, by loading and relaying action 22 by hand.
		gs().enterMap(301, 3);
		GameScreen2.beginLoading();
		GameScreen2.relayAction(gs(), (short) 22);
		ok("card hall", onMap(301), 8000);
		peer = new Peer("inviter");
		// 315 and 121 are CardService's JOIN and INVITE. Inviter sits at TL00013, which is prefix
		// TL (game 33), room 1 padded to 0001 and table 3, and then invites demo.
		peer.send(315, new Out().str("TL00013").str("inviter").i(33));
		peer.await(315);
		peer.send(121, new Out().str("demo"));
		// State 45 shows the invitation; SOFT1 accepts and opens screen 23, and inviter gets
		// another 315 for demo's seat.
		ok("invitation", stateIs(45), 3000);
		TestHost.key(TestHost.SOFT1);
		assertTrue(TestHost.waitForScreen(23, 5000));
		assertNotNull(peer.next(315, 3000));
	}

	// ---- rules and data

	@Test
	public void n_blockedTilesExitsAndChairs() {
		MapView v = new MapView("/map/m0.dat", "", "");
		// 480 px is 20 tiles of 24; the probes sit just inside and just outside blocked tiles, for
		// example blocked on the left at x 24 but free at 28.
		assertEquals(480, v.mapWidth);
		assertTrue(v.isBlockedTop(30, 0, 22, 34));
		assertFalse(v.isBlockedBottom(30, 0, 22, 34));
		assertTrue(v.isBlockedLeft(24, 24, 34));
		assertFalse(v.isBlockedLeft(28, 24, 34));
		assertTrue(v.isBlockedRight(458, 200, 22, 34));
		assertFalse(v.isBlockedRight(440, 110, 22, 34));
		WaypointState w = new WaypointState(0);
		// findExit gives the index of the exit under the box: 0 at the bus stop, 3 at the right
		// door, -1 elsewhere. findChair gives chair 0 at 170,220.
		assertEquals(0, w.findExit(30, 270, 22, 34));
		assertEquals(3, w.findExit(450, 130, 22, 34));
		assertEquals(-1, w.findExit(120, 200, 22, 34));
		assertEquals(0, w.findChair(170, 220, 22, 34));
		assertEquals(-1, w.findChair(170, 180, 22, 34));
	}

	@Test
	public void o_mapFilesAreWhole() {
		for (int i = 0; i < MapTable.maps.length; i++) {
			int id = Integer.parseInt(MapTable.maps[i][0]);
			String file = MapTable.maps[i][1];
			Vector lines = MapView.readLines(file);
			assertFalse(file, lines.isEmpty());
			MapView v = new MapView(file, "", "");
			int rows = 0;
			for (int k = 0; k < lines.size(); k++) {
				String l = (String) lines.elementAt(k);
				if (l.startsWith("row ")) {
					rows++;
					// Each "row " line has one character per 24 px tile after its four-character
					// prefix, so a 480 px map has 24-character lines.
					assertEquals(file + " row " + rows, v.mapWidth / 24, l.length() - 4);
				}
			}
			// There is one row line per 24 px of height.
			assertEquals(file, v.mapHeight / 24, rows);
			GameState.loadMap(id);
			assertTrue(file + " exits", GameState.exits.length > 0);
			for (int k = 0; k < GameState.exits.length; k++) {
				int[] e = GameState.exits[k];
				// Each exit is four numbers, x, y, width and height, and its rectangle lies inside
				// the map.
				assertTrue(file + " exit " + k, e.length == 4 && e[0] >= 0 && e[1] >= 0 && e[0] + e[2] <= v.mapWidth
						&& e[1] + e[3] <= v.mapHeight);
				// each door has its arrival point, and the player can stand there
				PetTarget p = GameState.portal(k);
				assertTrue(file + " portal " + k, p.x >= 0 && p.x <= v.mapWidth && p.y >= 0 && p.y <= v.mapHeight);
			}
			PetTarget bus = GameState.portal(0);
			// At the bus-stop arrival point (44 px above portal 0, and 4 more for the check) the
			// player must not be blocked below.
			assertFalse(file + " bus stop blocked", v.isBlockedBottom(bus.x, bus.y - 44 - 4, 22, 34));
		}
	}

	@Test
	public void z_doorOfACardGameOpensItsLobby() {
		enterWorld();
		gs().enterMap(301, 3);
		GameScreen2.beginLoading();
		GameScreen2.relayAction(gs(), (short) 22);
		ok("card hall", new TestHost.Cond() {
			public boolean ok() {
				return onMap(301).ok() && get(gs(), "mapController") != null; // set after the emote menu
			}
		}, 8000);
		((MapController) get(gs(), "mapController")).onExit(14);
		// Exit 14 of the card hall leads to screen 23 and the lobby of game 33. The session is
		// then off the map, since CardService calls leaveMap on ROOM_LIST and JOIN.
		assertTrue(TestHost.waitForScreen(23, 5000));
		ok("lobby of game 33", new TestHost.Cond() {
			public boolean ok() {
				return GameScreen.phase == 0 && GameScreen.gameMode == 33 && LobbyScreen.tableNames.length > 0;
			}
		}, 5000);
		assertEquals("off the map", -1, session().mapId);
	}
}
