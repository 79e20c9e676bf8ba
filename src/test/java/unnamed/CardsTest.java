/*
 * Drives the whole client through the card tables and caro as the user "cardy", with Peer bots
 * sending the raw protocol to the same server. 315 seats a bot, 308 carries a table request (kind,
 * "", text, game), 316 leaves and 309 plays a move. Every test polls client state with waitTrue,
 * which fails with a snapshot from state() after 10 seconds. The tests share one login and one
 * server, so they run in name order, and each begins from the lobby of game 33 through the @Before
 * method.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.CardService;
import server.Server.Out;

/**
 * The card tables and caro: the MIDlet plays as "cardy" against bots that speak the
 * wire protocol to the same stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardsTest {
	static server.Server srv;
	static CardService cards;

	@BeforeClass
	public static void start() throws Exception {
		TestHost.setUp();
		srv = server.Server.current;
		cards = CardService.current;
		srv.addAccount("cardy", "123");
		// Three-second server turns keep timeouts short; the Ba Cay test raises this to 6 and sets
		// it back.
		CardService.turnSeconds = 3;
		TestHost.logIn("cardy");
	}

	/** Each test starts in the lobby of room 1 (game 33) with no seat. */
	@Before
	public void lobby() throws Exception {
		// A test may end with the user still seated; leaving and waiting until the server no
		// longer lists the user keeps the next test from starting at an old table.
		CardService.Table t = cards.tableOf("cardy");
		if (t != null) {
			Network.sendLeave(t.game);
			waitTrue(new TestHost.Cond() {
				public boolean ok() {
					return cards.tableOf("cardy") == null;
				}
			});
		}
		// Restoring the money lets tests assert exact balances such as 100000 and 101000.
		srv.account("cardy").money = 100000;
		openLobby(33);
	}

	static void openLobby(final int game) {
		// Clearing these first means the wait below cannot pass on the table names of an earlier
		// lobby; the lobby is expected to list four tables.
		LobbyScreen.leaving = false;
		LobbyScreen.tableNames = new String[0];
		Network.showRoomList(0, game);
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return TestHost.screenId() == 23 && GameScreen.phase == 0 && GameScreen.gameMode == game
						&& LobbyScreen.tableNames.length == 4;
			}
		});
	}

	static void waitTrue(TestHost.Cond c) {
		assertTrue(state(), TestHost.waitFor(c, 10000));
	}

	static String state() {
		CardService.Table t = cards.tableOf("cardy");
		// Used as the failure message, so a timed-out wait shows the screen, phase, ready state
		// and the server's view of the user's table.
		return "screen " + TestHost.screenId() + " phase " + GameScreen.phase + " state " + GameScreen.gameState + " ready "
				+ GameScreen.ready + " " + GameScreen.readyPlayers + " table " + (t == null ? null : t.code + " " + t.playing + " " + t.turn);
	}

	static void waitPhase(final int phase) {
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen.phase == phase;
			}
		});
	}

	/** Picks table row i in the lobby with the keys and waits for the table. */
	static void joinRow(int i) {
		// Rows are counted from the top, so row i needs i DOWN presses before FIRE.
		for (int k = 0; k < i; k++) {
			TestHost.key(TestHost.DOWN);
		}
		TestHost.key(TestHost.FIRE);
		waitPhase(1);
	}

	static Peer seatedBot(String name, String code, int game) throws Exception {
		Peer b = new Peer(name);
		b.send(315, game, new Out().str(code).str(name).i(game));
		// Waiting for the bot's own 315 reply makes sure it is seated before the client opens the
		// lobby.
		b.await(315);
		return b;
	}

	static void ready(Peer b, int game) throws IOException {
		// Kind 1 with text "1" marks the bot ready; with "0" it cancels, as the countdown test
		// does.
		table(b, 1, "1", game);
	}

	/** Peer b's table request 308 {kind, "", text, game}. */
	static void table(Peer b, int kind, String text, int game) throws IOException {
		b.send(308, game, new Out().i(kind).str("").str(text).i(game));
	}

	/** The others are ready: the hint asks the user (countdown running), who closes it and gets ready. */
	static void readyAfterHint() {
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				// gameState 1 with the turn timer running is the hint with its countdown; waiting
				// for it first makes sure the two presses reach the hint.
				return GameScreen.gameState == 1 && Game.myTurn && Game.turnTimer.running;
			}
		});
		TestHost.key(TestHost.FIRE);
		TestHost.key(TestHost.FIRE);
	}

	// ---- card tables -----------------------------------------------------------------------
	@Test
	public void a_lobbyShowsTablesAndJoinOpensTheTable() throws Exception {
		Peer bob = seatedBot("cb_a", "TL00011", 33);
		openLobby(33);
		// The bot sat first at row 1, so that table shows one player and a 1000 bet, and the bot
		// is the host once the user joins.
		assertEquals(1, LobbyScreen.tablePlayers[1]);
		assertEquals(1000L, LobbyScreen.tableBets[1]);
		joinRow(1);
		assertEquals("TL00011", GameScreen.roomKey);
		assertEquals(2, GameScreen.playerCount);
		assertEquals("cardy", Game.seats[0].name);
		assertEquals("cb_a", Game.seats[1].name);
		assertTrue(Game.seats[1].host);
		assertEquals(100000L, GameScreen.balance);
		// The bot is told of the user's arrival with another 315.
		assertTrue(bob.await(315) != null);
		bob.close();
	}

	@Test
	public void b_readyDealsAHandToEveryone() throws Exception {
		Peer bob = round("cb_b", "TL00012", 2, 33);
		assertEquals(13, CardGame.getInstance().hand.length);
		// The deal message 313 carries an int and two strings before the hand size, which is 13
		// for Tien Len.
		DataInputStream d = bob.await(313);
		d.readInt();
		d.readUTF();
		d.readUTF();
		assertEquals(13, d.readInt());
		// the bot wins with its last card; both ready again and the second deal comes
		CardService.Table t = cards.table("TL00012");
		// The bot is whichever of the two players carries its name; the index depends on seating
		// order.
		CardService.Player p = t.players.get(t.players.get(0).name.equals("cb_b") ? 0 : 1);
		// The server-side hand is cut to the single card 51 and the turn is handed to the bot, so
		// its play of 51 ends the round at once.
		p.hand.clear();
		p.hand.add(51);
		t.turn = "cb_b";
		table(bob, 2, "51", 33);
		waitPhase(1);
		waitTrue(new TestHost.Cond() { // the round's end brings "Sẵn sàng" back without a key
			public boolean ok() {
				return GameScreen.gameState == 2 && "S\u1eb5n s\u00e0ng".equals(GameScreen.instance.footerLabels[1]);
			}
		});
		ready(bob, 33);
		readyAfterHint();
		waitPhase(2);
		bob.close();
	}

	@Test
	public void b2_theCountdownEndsWhenTheOtherCancelsOrLeaves() throws Exception {
		Peer bob = readyBot("cb_b2", "TL00013", 3, 33);
		TestHost.Cond counting = new TestHost.Cond() {
			public boolean ok() {
				return Game.myTurn && Game.turnTimer.running;
			}
		};
		waitTrue(counting);
		table(bob, 1, "0", 33); // cancelled: the box closes and the countdown ends
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return !Game.turnTimer.running && GameScreen.gameState == 2;
			}
		});
		ready(bob, 33);
		waitTrue(counting);
		// Leaving with 316 while the countdown runs must also stop it once only one player is
		// left.
		bob.send(316, 33, new Out().i(33));
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen.playerCount == 1;
			}
		});
		assertFalse(Game.turnTimer.running);
		bob.close();
	}

	/** Seats a bot at table code of game, joins it at lobby row and has the bot ready; returns the bot. */
	static Peer readyBot(String bot, String code, int row, int game) throws Exception {
		Peer b = seatedBot(bot, code, game);
		openLobby(game);
		joinRow(row);
		ready(b, game);
		return b;
	}

	/** Starts a two-player Tien Len round at table code of game; returns the bot. */
	static Peer round(String bot, String code, int row, int game) throws Exception {
		Peer b = readyBot(bot, code, row, game);
		readyAfterHint();
		waitPhase(2);
		return b;
	}

	@Test
	public void c_playPassAndTheResultScreen() throws Exception {
		Peer bob = round("cb_c", "TL00013", 3, 33);
		final CardService.Table t = cards.table("TL00013");
		// The server chooses who starts, so each branch drives the round from whichever side has
		// the turn.
		if (!"cardy".equals(t.turn)) {
			CardService.Player p = t.players.get(t.players.get(0).name.equals("cb_c") ? 0 : 1);
			table(bob, 2, String.valueOf(p.hand.get(0)), 33);
			waitTrue(new TestHost.Cond() {
				public boolean ok() {
					return "cardy".equals(CardGame.currentPlayer);
				}
			});
			assertEquals("B\u1ecf l\u01b0\u1ee3t", GameScreen.instance.footerLabels[0]); // the turn came, no key pressed
			// a card that cannot beat is refused (alert); the turn stays
			if (CardGame.getInstance().hand[0] < CardGame.getInstance().tableCards[0]) {
				TestHost.key(TestHost.UP);
				TestHost.key(TestHost.FIRE);
				waitTrue(new TestHost.Cond() {
					public boolean ok() {
						return GameScreen.gameState == 1;
					}
				});
				assertEquals("cardy", t.turn);
				TestHost.key(TestHost.FIRE);
				TestHost.key(TestHost.DOWN);
			}
			// SOFT1 passes; the pass clears the table and gives the turn back to the bot.
			TestHost.key(TestHost.SOFT1);
			waitTrue(new TestHost.Cond() {
				public boolean ok() {
					return "cb_c".equals(t.turn) && CardGame.getInstance().tableCards.length == 0;
				}
			});
		} else {
			final int left = CardGame.getInstance().hand.length;
			// The user plays the first card; the hand shrinking by one and the turn moving to the
			// bot show that the server took the play, and the bot's 309 names the user.
			TestHost.key(TestHost.UP);
			TestHost.key(TestHost.FIRE);
			waitTrue(new TestHost.Cond() {
				public boolean ok() {
					return CardGame.getInstance().hand.length == left - 1 && "cb_c".equals(CardGame.currentPlayer);
				}
			});
			DataInputStream d = bob.await(309);
			d.readInt();
			d.readUTF();
			assertEquals("cardy", d.readUTF());
			// the bot beats it with its highest card: the turn comes back with the pass offered
			int top = java.util.Collections.max(t.players.get(t.players.get(0).name.equals("cb_c") ? 0 : 1).hand).intValue();
			// Only a higher value can beat, so the bot plays its top card only when that card is
			// above the one on the table.
			if (top > CardGame.getInstance().tableCards[0]) {
				table(bob, 2, String.valueOf(top), 33);
				waitTrue(new TestHost.Cond() {
					public boolean ok() {
						return "cardy".equals(CardGame.currentPlayer);
					}
				});
				assertEquals("B\u1ecf l\u01b0\u1ee3t", GameScreen.instance.footerLabels[0]);
			}
		}
		// the bot leaves mid-round: the round ends, the result shows, then the table again
		bob.send(316, 33, new Out().i(33));
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return TienLenScreen.getInstance().mode == 6 && Flags.result == 0;
			}
		});
		waitPhase(1);
		assertEquals(1, GameScreen.playerCount);
		assertTrue(srv.account("cardy").money > 100000);
		assertEquals(srv.account("cardy").money, GameScreen.balance);
		bob.close();
	}

	@Test
	public void c_tienLenRules() {
		// Singles compare by value, and null as the table card means an opening play. {0, 4} is
		// refused as an opening and {0, 4, 8} accepted, while {44, 48, 0} is refused. {0, 1, 2, 3}
		// beats the single 51, {0, 1, 4, 5, 8, 9} beats 50, and {40, 41} does not beat {12, 13,
		// 14}.
		assertTrue(CardService.beats(new int[] {5}, new int[] {4}));
		assertFalse(CardService.beats(new int[] {4}, new int[] {5}));
		assertFalse(CardService.beats(new int[] {0, 4}, null));
		assertTrue(CardService.beats(new int[] {0, 4, 8}, null));
		assertFalse(CardService.beats(new int[] {44, 48, 0}, null));
		assertTrue(CardService.beats(new int[] {0, 1, 2, 3}, new int[] {51}));
		assertTrue(CardService.beats(new int[] {0, 1, 4, 5, 8, 9}, new int[] {50}));
		assertFalse(CardService.beats(new int[] {40, 41}, new int[] {12, 13, 14}));
	}

	@Test
	public void d_baCayRevealSideBetAndResult() throws Exception {
		final Peer dealer = seatedBot("cb_d1", "BC00070", 333);
		final Peer other = new Peer("cb_d2");
		// The second bot sits at the same table, so the round has three players, matching the
		// three result names asserted later.
		other.send(315, 333, new Out().str("BC00070").str("cb_d2").i(333));
		openLobby(333);
		joinRow(0);
		ready(dealer, 333);
		ready(other, 333);
		// A longer turn leaves time for the side-bet offer and its answer before the round is
		// decided.
		CardService.turnSeconds = 6;
		readyAfterHint();
		waitPhase(5);
		assertFalse(Game.turnTimer.running); // the round started: the ready countdown is over
		assertEquals(3, ThreeCardGame.getInstance().cards.length);
		final String[] f = GameScreen.instance.footerLabels;
		assertEquals("L\u1eadt b\u00e0i", f[1]);
		assertEquals("cb_d1", GameScreen.dealer);
		// Kind 6 with "1:cardy" from the second bot makes the client show an offer naming that bot
		// (gameState 11).
		table(other, 6, "1:cardy", 333);
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen.gameState == 11;
			}
		});
		assertEquals("cb_d2", GameScreen.opponentName);
		TestHost.key(TestHost.SOFT1);
		// SOFT1 answers the offer; the bot receives 203 with two bytes, both 1.
		DataInputStream r = other.await(203);
		assertEquals(1, r.readByte());
		assertEquals(1, r.readByte());
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen.gameState == 1;
			}
		});
		// The first FIRE closes the box in gameState 1 and the second turns the cards up, after
		// which the turn-up label is blank.
		TestHost.key(TestHost.FIRE);
		TestHost.key(TestHost.FIRE);
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return ThreeCardGame.getInstance().revealed && "".equals(f[1]);
			}
		});
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return ThreeCardGame.getInstance().resultNames != null && "V\u1ec1 b\u00e0n".equals(f[2]);
			}
		});
		assertEquals(3, ThreeCardGame.getInstance().resultNames.length);
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen.gameState == 12;
			}
		});
		TestHost.key(TestHost.SOFT1); // plays on: ready for the next round
		ready(dealer, 333);
		ready(other, 333);
		waitTrue(new TestHost.Cond() { // the next deal offers the turn-up again
			public boolean ok() {
				return ThreeCardGame.getInstance().resultNames == null && "L\u1eadt b\u00e0i".equals(f[1]);
			}
		});
		// FIRE turns the cards up at once; the wait for gameState 12 covers the rest of the round.
		TestHost.key(TestHost.FIRE);
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen.gameState == 12;
			}
		});
		// A two-second hint countdown runs out while the result screen is up; the wait below
		// checks that the next deal still clears the result and offers the turn-up.
		Game.turnDuration = 2;
		ready(dealer, 333); // the others play on: the hint's countdown runs out on the result screen
		ready(other, 333);
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return ThreeCardGame.getInstance().resultNames == null && "L\u1eadt b\u00e0i".equals(f[1]);
			}
		});
		// Both timings go back to their usual values so that later tests are not affected.
		Game.turnDuration = 15;
		CardService.turnSeconds = 3;
		other.send(316, 333, new Out().i(333)); // leaves: his seat goes, and the count with it
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				// Leaving removes the seat from seatList and the name from Game's player list, and
				// the player count drops to two.
				return GameScreen.playerCount == 2 && Game.seatList.size() == 2 && Game.indexOf("cb_d2") < 0;
			}
		});
		dealer.close();
		other.close();
	}

	@Test
	public void e_tableChatReachesEveryone() throws Exception {
		Peer bob = seatedBot("cb_e", "TL00010", 33);
		openLobby(33);
		joinRow(0);
		// The '1' key opens chat input (gameState 4); FIRE sends its text and closes it, returning
		// to gameState 2.
		TestHost.key('1');
		assertEquals(4, GameScreen.gameState);
		GameScreen.instance.textInput.setText("xin chao");
		TestHost.key(TestHost.FIRE);
		// The bot's 308 holds a string, then the sender, then the text.
		DataInputStream d = bob.await(308);
		d.readUTF();
		assertEquals("cardy", d.readUTF());
		assertEquals("xin chao", d.readUTF());
		assertEquals(2, GameScreen.gameState);
		// Chat from the bot (kind 0) selects its sender on the client.
		table(bob, 0, "chao ban", 33);
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return "cb_e".equals(GameScreen.selectedPlayer);
			}
		});
		bob.close();
	}

	@Test
	public void f_inviteAndAccept() throws Exception {
		Peer guest = new Peer("cb_f");
		openLobby(33);
		joinRow(3);
		// SOFT1 opens the table menu and its third entry opens the invite input; FIRE there sends
		// the invite.
		TestHost.key(TestHost.SOFT1);
		TestHost.key(TestHost.DOWN);
		TestHost.key(TestHost.DOWN);
		TestHost.key(TestHost.FIRE);
		Game.inviteInput.setText("cb_f");
		TestHost.key(TestHost.FIRE);
		// The invitee gets -121 with the int 2, a string, then the inviter's name; its 122 answer
		// seats it, making two players.
		DataInputStream d = guest.await(-121);
		assertEquals(2, d.readInt());
		d.readUTF();
		assertEquals("cardy", d.readUTF());
		guest.send(122, 33, new Out().i(0).str("").str("").i(33));
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen.playerCount == 2;
			}
		});
		guest.close();
	}

	@Test
	public void g_hostChangesTheBet() throws Exception {
		openLobby(33);
		// The user sits first here, so the bot's change of bet (kind 4, "99") is answered with
		// false in 312.
		joinRow(0);
		Peer bob = seatedBot("cb_g", "TL00010", 33);
		table(bob, 4, "99", 33);
		DataInputStream no = bob.await(312);
		no.readInt();
		no.readUTF();
		assertFalse(no.readBoolean());
		// Setting mode 0 and calling showPlay reopens the play screen directly; DOWN and FIRE pick
		// the bet, and the bot's 312 then carries true and 2000.
		GameScreen.instance.playScreen.mode = 0;
		GameScreen.instance.showPlay();
		TestHost.key(TestHost.DOWN);
		TestHost.key(TestHost.FIRE);
		DataInputStream d = bob.await(312);
		d.readInt();
		d.readUTF();
		assertTrue(d.readBoolean());
		assertEquals(2000L, d.readLong());
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen.tableBet == 2000L && GameScreen.phase == 1;
			}
		});
		bob.close();
	}

	@Test
	public void h_kickedToTheLobbyThenLeaveToTheMap() throws Exception {
		Peer host = seatedBot("cb_h", "TL00012", 33);
		openLobby(33);
		joinRow(2);
		// With only 500 left and the host raising the bet to 5000, the server puts the user out to
		// the lobby: phase 0, no room key, and a message box in gameState 1.
		srv.account("cardy").money = 500;
		table(host, 4, "5000", 33);
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen.phase == 0 && GameScreen.roomKey == null && GameScreen.gameState == 1;
			}
		});
		assertTrue(cards.tableOf("cardy") == null);
		if (GameScreen2.instance == null) {
			// Leaving the lobby goes back to the map, which needs a GameScreen2; one is made here
			// when no earlier test created it.
			new GameScreen2(240); // the user came from the map
		}
		// FIRE closes the box and SOFT2 leaves the lobby, which lands on map 301.
		TestHost.key(TestHost.FIRE);
		TestHost.key(TestHost.SOFT2);
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return TestHost.screenId() != 23;
			}
		}, 10000));
		assertEquals(301, GameState.mapId);
		host.close();
	}

	@Test
	public void i_rejoinAfterTheConnectionDrops() throws Exception {
		Peer bob = round("cb_i", "TL00010", 0, 33);
		final byte[] hand = CardGame.getInstance().hand;
		// Closing the user's server session drops the connection, while the server still keeps the
		// user at the table.
		srv.online("cardy").close(); // the server drops the connection: the login screen says so
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return TestHost.screenId() == 20 && "M\u1ea5t k\u1ebft n\u1ed1i v\u1edbi m\u00e1y ch\u1ee7".equals(TestHost.box(MainScreen.messageBox));
			}
		});
		assertNotNull(cards.tableOf("cardy"));
		// Clearing the client's hand makes the final check prove that the hand came back from the
		// server.
		CardGame.getInstance().reset();
		TestHost.key(TestHost.SOFT2); // logging in again on that screen asks for the round back
		TestHost.fill("cardy", "123");
		TestHost.firstServer();
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return TestHost.screenId() == 23 && GameScreen.phase == 2 && CardGame.getInstance().hand.length == hand.length;
			}
		});
		bob.send(316, 33, new Out().i(33));
		bob.close();
	}

	@Test
	public void j_topUpAtTheTableIsUnpaid() throws Exception {
		openLobby(33);
		joinRow(0);
		// With credit 0, SOFT1 on the SMS confirmation returns to the table (gameState 2), and the
		// server's money stays at 100000.
		GameScreen2.credit = 0;
		GameScreen.instance.showSmsConfirm("SMS?", false);
		TestHost.key(TestHost.SOFT1);
		assertEquals(2, GameScreen.gameState);
		assertTrue(srv.account("cardy").money == 100000);
	}

	// ---- caro ----------------------------------------------------------------------------
	static Peer caro(String name) throws Exception {
		// Set to zero first, so the wait below only passes once the new round sets the 20-second
		// turn.
		Board.turnSeconds = 0;
		Peer b = seatedBot(name, "CR00030", 37);
		openLobby(37);
		joinRow(0);
		ready(b, 37);
		readyAfterHint();
		waitPhase(4);
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return Board.turnSeconds == 20 && Board.getInstance().cells != null && GameScreen.gameState == 8;
			}
		});
		TestHost.pause(500);
		return b;
	}

	/** The bot leaves the caro table; the round's end (its waits) runs before the next test. */
	static void endCaro(Peer b) throws Exception {
		b.send(316, 37, new Out().i(37));
		// The round's end includes waits of its own, hence 20 seconds here rather than the usual
		// 10.
		assertTrue(TestHost.waitFor(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen.phase == 1;
			}
		}, 20000));
		b.close();
	}

	/** Makes it the client's turn (the bot plays a far corner if it starts). */
	static void myTurn(Peer b, final CardService.Table t) throws Exception {
		if (!"cardy".equals(t.turn)) {
			// A move by the bot ends its turn; the notice naming the user shows that the turn has
			// passed.
			b.send(309, new Out().str("").i(0).i(399));
			b.await(309);
			waitTrue(new TestHost.Cond() {
				public boolean ok() {
					return "cardy".equals(GameScreen.noticeText);
				}
			});
		}
	}

	@Test
	public void k_caroStartPlayWrapAndRefusal() throws Exception {
		Peer bob = caro("cb_k");
		CardService.Table t = cards.table("CR00030");
		myTurn(bob, t);
		// LEFT then FIRE plays cell 219; the client marks it 0 once the move comes back.
		TestHost.key(TestHost.LEFT);
		TestHost.key(TestHost.FIRE);
		DataInputStream d = bob.await(309);
		d.readInt();
		d.readUTF();
		assertEquals("cardy", d.readUTF());
		assertEquals(219, d.readInt());
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return Board.getInstance().cells[219] == 0;
			}
		});
		// The bot's move on the taken cell 219 is refused with -122 and byte 0, and the turn stays
		// with the bot.
		bob.send(309, new Out().str("").i(0).i(219));
		assertEquals(0, bob.await(-122).readByte());
		assertEquals("cb_k", t.turn);
		endCaro(bob);
	}

	@Test
	public void l_caroTimeOutPlaysAFreeCell() throws Exception {
		Peer bob = caro("cb_l");
		CardService.Table t = cards.table("CR00030");
		myTurn(bob, t);
		// A one-second client timer runs out, and the client then plays a cell for the user on its
		// own.
		Board.turnSeconds = 1;
		DataInputStream d = bob.await(309);
		d.readInt();
		d.readUTF();
		assertEquals("cardy", d.readUTF());
		endCaro(bob);
	}

	@Test
	public void m_caroFiveInARowWins() throws Exception {
		Peer bob = caro("cb_m");
		final CardService.Table t = cards.table("CR00030");
		myTurn(bob, t);
		// The user's mark is its seat index; cells 201 to 204 are filled on both sides, so one
		// more in line wins.
		int mark = t.players.get(0).name.equals("cardy") ? 0 : 1;
		for (int c = 201; c <= 204; c++) {
			t.board[c] = (byte) mark;
			Board.getInstance().cells[c] = 0;
		}
		TestHost.key(TestHost.FIRE);
		// The result 311 lists 2 entries with the user first and a 1000 win, giving 100000 + 1000
		// = 101000 on both sides.
		DataInputStream d = bob.await(311);
		d.readInt();
		d.readUTF();
		assertEquals(2, d.readInt());
		assertEquals("cardy", d.readUTF());
		assertEquals(1000L, d.readLong());
		waitTrue(new TestHost.Cond() {
			public boolean ok() {
				return GameScreen.phase == 1;
			}
		});
		assertEquals(101000L, srv.account("cardy").money);
		assertEquals(101000L, GameScreen.balance);
		bob.close();
	}

	@Test
	public void m2_caroResultListingTheUserThirdEndsTheRound() throws Exception {
		Peer bob = caro("cb_m2");
		CardService.Table t = cards.table("CR00030");
		CardService.Player me = t.players.get(t.players.get(0).name.equals("cardy") ? 0 : 1);
		// A hand-built 311 result goes straight to the user's session, read from the player's
		// session field, with three entries and the user third on -1000; the client must still end
		// the round.
		new Out().i(0).str(t.code).i(3).str("cb_m2").lng(1000L).lng(0L).str("cb_x").lng(0L).lng(0L).str("cardy").lng(-1000L)
				.lng(99000L).i(2).str("cardy").str("cb_m2").send((server.Server.Session) TestHost.get(me, "session"), 0, 311, 37);
		endCaro(bob); // the table comes back once the result is shown
	}

	@Test
	public void n_caroChatAndInviteFromTheBoardMenu() throws Exception {
		Peer bob = caro("cb_n");
		// SOFT1, DOWN, FIRE in the board menu opens chat; the text reaches the bot as 308 with
		// sender and text.
		TestHost.key(TestHost.SOFT1);
		TestHost.key(TestHost.DOWN);
		TestHost.key(TestHost.FIRE);
		GameScreen.instance.textInput.setText("hello");
		TestHost.key(TestHost.FIRE);
		DataInputStream d = bob.await(308);
		d.readUTF();
		assertEquals("cardy", d.readUTF());
		assertEquals("hello", d.readUTF());
		// The entry one further down is invite; with both seats taken the client shows the
		// full-table message, which FIRE closes.
		TestHost.key(TestHost.SOFT1);
		TestHost.key(TestHost.DOWN);
		TestHost.key(TestHost.DOWN);
		TestHost.key(TestHost.FIRE);
		TestHost.key(TestHost.FIRE);
		TestHost.waitBox(GameScreen.instance, "messageBox", "B\u00e0n \u0111\u00e3 \u0111\u1ee7 ng\u01b0\u1eddi"); // two seats: full
		TestHost.key(TestHost.FIRE);
		endCaro(bob);
	}
}
