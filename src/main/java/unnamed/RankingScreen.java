/*
 * Draws and drives one Ba Cay table and also turns a ranking into a text message. update ticks
 * every seat and prompts to continue once, when a result has been shown for over 4 s. handleKey
 * sends keys to the toolbar menu while it is open, and otherwise reveals cards, opens the menu or
 * returns to the table. setSoftKeys mirrors the menu state in the footer labels. paint draws the
 * seats, the other players' result cards, the local cards (face up or as backs), the points, the
 * timer, the dealer and up to three result notes, all read from the ThreeCardGame singleton.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The Ba Cay play screen (phase 5 of GameScreen, game 333): the six seats, the local three cards
 * (fire turns them up), the turn timer, side bets from the menu, and the round's points. A few
 * seconds after a result it asks whether to play on (GameScreen state 12).
 * It is also the ranking list of message -110 (setRanking).
 */
public class RankingScreen {
	private static RankingScreen instance;
	private boolean menuOpen;
	/**
	 * Makes the continue prompt appear once per result; it is cleared by init, by refresh, and
	 * whenever resultNames becomes null.
	 */
	private boolean asked;
	/** Ranking from -110: ids, names and scores, shown on the map as a list. */
	public int[] rankIds;
	public String[] rankNames;
	public long[] rankScores;

	public static RankingScreen getInstance() {
		if (instance == null)
			instance = new RankingScreen();
		return instance;
	}

	public void init() {
		menuOpen = false;
		asked = false;
	}

	/** Seats laid out again after the table changed. */
	public void refresh() {
		Game.buildSeats();
		asked = false;
	}

	/** Message -110: the top list; shown on the map as a text panel. */
	public void setRanking(int[] ids, String[] names, long[] scores) {
		rankIds = ids;
		rankNames = names;
		rankScores = scores;
		StringBuffer sb = new StringBuffer();
		// scores must be at least as long as names; entries are joined with '|', for example "1.
		// A: 50|2. B: 40".
		for (int i = 0; i < names.length; i++) {
			if (i > 0)
				sb.append('|');
			sb.append(i + 1).append(". ").append(names[i]).append(": ").append(scores[i]);
		}
		// Shown on the map screen unless screen 23 is current; otherwise, or with no map screen,
		// it goes to GameScreen.
		if (GameScreen2.instance != null && Core.App.manager.getScreenId() != 23)
			GameScreen2.instance.showMessage(sb.toString(), false);
		else if (GameScreen.instance != null)
			GameScreen.instance.showMessage(sb.toString(), false);
	}

	public void update() {
		for (int i = 0; i < Game.seatList.size(); i++)
			Game.seatList.get(i).update();
		ThreeCardGame tc = ThreeCardGame.getInstance();
		// Example: with resultTime t, the prompt opens on the first update after t+4000 ms, and
		// asked blocks it from then on.
		if (tc.resultNames != null && !asked && System.currentTimeMillis() - tc.resultTime > 4000) {
			asked = true;
			GameScreen.instance.showContinueConfirm("Ch\u01a1i ti\u1ebfp v\u00e1n sau?", false);
		}
		if (tc.resultNames == null)
			asked = false;
	}

	public void setSoftKeys() {
		// Writes into the footer label array; with the menu open, the middle label is blank.
		String[] f = GameScreen.instance.footerLabels;
		if (menuOpen) {
			f[0] = Strings.get(15);
			f[1] = "";
			f[2] = Strings.get(14);
			return;
		}
		f[0] = Strings.get(10);
		f[1] = Flags.playing && !ThreeCardGame.getInstance().revealed ? "L\u1eadt b\u00e0i" : "";
		f[2] = Flags.playing ? "" : "V\u1ec1 b\u00e0n";
	}

	public void handleKey(int key) {
		OptionMenu menu = GameScreen.instance.toolbar;
		ThreeCardGame tc = ThreeCardGame.getInstance();
		if (menuOpen) {
			// The menu sees the key first, so its selected index is current before 18 or 19 acts
			// on it.
			menu.handleKey(key);
			if (key == 20) {
				menu.setVisible(false);
				menuOpen = false;
			} else if (key == 18 || key == 19) {
				menu.setVisible(false);
				menuOpen = false;
				int i = menu.getSelectedIndex();
				// Indices follow the item order set when the menu opens: 0 and 1 open the play
				// screen in mode 1 with betKind 1 or 2, 2 opens text input, and any other index
				// leaves, with skipRejoin set before leave is called.
				if (i == 0 || i == 1) {
					GameScreen.instance.playScreen.mode = 1;
					GameScreen.instance.playScreen.betKind = (byte) (i + 1);
					GameScreen.instance.showPlay();
				} else if (i == 2)
					GameScreen.instance.openTextInput();
				else {
					TienLenScreen.skipRejoin = true;
					LobbyScreen.leave();
				}
			}
			return;
		}
		// Reveal is sent only while playing, before the reveal, and when cards are held.
		if (key == 18 && Flags.playing && !tc.revealed && tc.cards.length > 0) {
			Network.getInstance();
			Network.sendMessage(RoomCodes.REVEAL, GameScreen.roomKey, null, GameScreen.gameMode);
		} else if (key == 19) {
			menu.setItems(new String[] { "C\u01b0\u1ee3c ri\u00eang", "K\u00ea c\u1eeda", "Chat", "R\u1eddi b\u00e0n" });
			menu.setVisible(true);
			menuOpen = true;
		} else if (key == 20 && !Flags.playing)
			GameScreen.instance.showTable();
	}

	public void paint(Graphics g) {
		int w = Core.Screen.width, h = Core.Screen.height;
		ThreeCardGame tc = ThreeCardGame.getInstance();
		for (int i = 0; i < Game.seatList.size(); i++) {
			Seat s = Game.seatList.get(i);
			s.paint(g);
			int k = -1;
			for (int j = 0; tc.resultNames != null && j < tc.resultNames.length; j++)
				if (tc.resultNames[j].equals(s.name))
					k = j;
			// Seats are matched to result rows by name; seat 0 is the local player, whose cards
			// are drawn at the bottom instead. Left-half seats get their cards to the right
			// (x+30), the others to the left (x-44).
			if (k >= 0 && i != 0) {
				int x = s.x < w / 2 ? s.x + 30 : s.x - 44;
				for (int c = 0; c < tc.resultCards[k].length; c++)
					CardGame.drawCard(g, tc.resultCards[k][c], x + c * 7, s.y - 30);
				Fonts.SmallFont.drawString(g, tc.resultPoints[k] + "\u0111", x, s.y - 2, 0);
			}
		}
		// Centres three 20-px slots; for a width of 240 this gives x=90.
		int x = (w - 3 * 20) / 2;
		for (int c = 0; c < tc.cards.length; c++) {
			if (tc.revealed)
				CardGame.drawCard(g, tc.cards[c], x + c * 20, h - 96);
			else {
				// A filled rectangle stands in for the card back and is covered by the back image
				// when one is loaded.
				g.setColor(0x1b4f9c);
				g.fillRect(x + c * 20, h - 96, 18, 26);
				if (GameScreen.cardBackImage != null)
					g.drawImage(GameScreen.cardBackImage, x + c * 20, h - 96, 0);
			}
		}
		// Points are shown only with all three cards face up.
		if (tc.revealed && tc.cards.length == 3)
			Fonts.SmallFont.drawString(g, ThreeCardGame.points(tc.cards) + " \u0111i\u1ec3m", w / 2, h - 66, 1);
		if (tc.timerRunning && Flags.playing)
			Fonts.SmallFont.drawString(g, tc.secondsLeft() + "s", w / 2, h / 2 - 30, 1);
		if (GameScreen.dealer != null)
			Fonts.SmallFont.drawString(g, "Ch\u01b0\u01a1ng: " + GameScreen.dealer, w / 2, 24, 1);
		// Notes are shown only while a result is present, at most three lines.
		if (tc.resultNotes != null && tc.resultNames != null)
			for (int i = 0; i < tc.resultNotes.length && i < 3; i++)
				Fonts.SmallFont.drawString(g, tc.resultNotes[i], w / 2, h / 2 + i * 14, 1);
	}

	public void release() {
		// Clears only the flag; the toolbar's visibility is not changed here.
		menuOpen = false;
	}
}
