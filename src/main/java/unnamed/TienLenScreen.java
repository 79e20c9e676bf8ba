/*
 * Holds the Tien Len view state as a singleton: the cursor over the hand, the open table menu and
 * the result texts, while card data is read from CardGame each frame. setSoftKeys and handleKey
 * test the same three states in the same order: result showing, menu open, playing. Plays and
 * passes go to the server through Network rather than changing the hand here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Tien Len play screen (phase 2 of GameScreen, games 33 and 39): the hand at the bottom, the
 * last play in the middle, the seats around. Up or fire picks the card under the cursor, fire plays
 * the picked cards on the player's turn, the left soft key passes, the right one opens the menu.
 * Mode 6 shows the round's result until GameScreen.applyRoundResults goes back to the table.
 */
public class TienLenScreen {
	private static TienLenScreen instance;
	/** Skips the next GameScreen.rejoinRoom (the user left the round on purpose). */
	public static boolean skipRejoin;
	/** 0 playing, 6 the result is showing. */
	public int mode;
	/** The open menu (an OptionMenu), or null. */
	public Object openMenu;
	private int cursor;
	private String resultTitle, resultHand, resultMoney;

	public static TienLenScreen getInstance() {
		if (instance == null)
			instance = new TienLenScreen();
		return instance;
	}

	public void init() {
		cursor = 0;
		openMenu = null;
	}

	public void update() {
		for (int i = 0; i < Game.seats.length; i++)
			if (Game.seats[i] != null)
				Game.seats[i].update();
	}

	public void setSoftKeys() {
		String[] f = GameScreen.instance.footerLabels;
		CardGame cg = CardGame.getInstance();
		if (mode == 6) {
			// While the result shows, all three labels are blank, matching handleKey, which
			// ignores every key in mode 6.
			f[0] = f[1] = f[2] = "";
		} else if (openMenu != null) {
			f[0] = Strings.get(15);
			f[1] = "";
			f[2] = Strings.get(14);
		} else {
			// The left label appears only on the player's turn after CardGame.hasPlayed, the same
			// test key 19 uses before sending PASS.
			f[0] = cg.isMyTurn() && CardGame.hasPlayed ? "B\u1ecf l\u01b0\u1ee3t" : "";
			f[1] = cg.isMyTurn() && cg.pickedCards().length > 0 ? "\u0110\u00e1nh" : "Ch\u1ecdn";
			f[2] = Strings.get(10);
		}
	}

	public void handleKey(int key) {
		if (mode == 6)
			return;
		CardGame cg = CardGame.getInstance();
		// An open menu takes every key: 20 closes it, 18 and 19 choose its entry, and any other
		// key only moves within it.
		if (openMenu != null) {
			OptionMenu menu = (OptionMenu) openMenu;
			menu.handleKey(key);
			if (key == 20) {
				menu.setVisible(false);
				openMenu = null;
			} else if (key == 18 || key == 19) {
				menu.setVisible(false);
				openMenu = null;
				if (menu.getSelectedIndex() == 0)
					GameScreen.instance.openTextInput();
				else {
					skipRejoin = true;
					LobbyScreen.leave();
				}
			}
			return;
		}
		int n = cg.hand.length;
		switch (key) {
			case 14:
				// Adding n - 1 instead of subtracting 1 keeps the modulo non-negative: from 0 with
				// 13 cards the cursor goes to 12.
				if (n > 0)
					cursor = (cursor + n - 1) % n;
				break;
			case 15:
				if (n > 0)
					cursor = (cursor + 1) % n;
				break;
			case 12:
				if (cursor < n)
					cg.picked[cursor] = !cg.picked[cursor];
				break;
			case 13:
				for (int i = 0; i < n; i++)
					cg.picked[i] = false;
				break;
			case 18:
				byte[] cards = cg.pickedCards();
				// Fire plays only on the player's turn with at least one picked card, clearing the
				// picks after sending; otherwise it toggles the card under the cursor, like key
				// 12.
				if (cg.isMyTurn() && cards.length > 0) {
					Network.getInstance();
					Network.sendMessage(RoomCodes.PLAY, GameScreen.roomKey, RoomCodes.join(cards), GameScreen.gameMode);
					for (int i = 0; i < n; i++)
						cg.picked[i] = false;
				} else if (cursor < n)
					cg.picked[cursor] = !cg.picked[cursor];
				break;
			case 19:
				if (cg.isMyTurn() && CardGame.hasPlayed) {
					Network.getInstance();
					Network.sendMessage(RoomCodes.PASS, GameScreen.roomKey, null, GameScreen.gameMode);
				}
				break;
			case 20:
				OptionMenu menu = GameScreen.instance.toolbar;
				menu.setItems(new String[] { "Chat", "R\u1eddi b\u00e0n" });
				menu.setVisible(true);
				openMenu = menu;
				break;
		}
		// A shorter hand can leave the cursor past the end; it then returns to the first card.
		if (cursor >= cg.hand.length)
			cursor = 0;
	}

	public void showResult(String title, String hand, String money) {
		resultTitle = title;
		resultHand = hand;
		resultMoney = money;
		mode = 6;
	}

	public void clearResult() {
		resultTitle = resultHand = resultMoney = null;
		// mode stays 6 here, so keys remain ignored until mode is set back.
		Flags.result = -1;
	}

	public void paint(Graphics g) {
		int w = Core.Screen.width, h = Core.Screen.height;
		CardGame cg = CardGame.getInstance();
		for (int i = 0; i < Game.seats.length; i++)
			if (Game.seats[i] != null) {
				Game.seats[i].paint(g);
				// The turn's remaining seconds are drawn above the seat whose name matches
				// CardGame.currentPlayer.
				if (Game.seats[i].name.equals(CardGame.currentPlayer))
					Fonts.SmallFont.drawString(g, cg.secondsLeft() + "s", Game.seats[i].x + 8, Game.seats[i].y - 58, 0);
			}
		byte[] t = cg.tableCards;
		// Table cards overlap at 12-pixel steps and are centred: three cards span 42 pixels, so on
		// a 240-wide screen they start at x 99.
		int x = (w - (t.length * 12 + 6)) / 2;
		for (int i = 0; i < t.length; i++)
			CardGame.drawCard(g, t[i], x + i * 12, h / 2 - 40);
		if (cg.tablePlayer != null && t.length > 0)
			Fonts.SmallFont.drawString(g, cg.tablePlayer, w / 2, h / 2 - 56, 1);
		byte[] hand = cg.hand;
		// Hand cards step at most 16 pixels and shrink to fit: 13 cards on 240 pixels give step 16
		// and a start x of (240 - 210) / 2 = 15.
		int step = hand.length > 0 ? Math.min(16, (w - 30) / hand.length) : 16;
		x = (w - (hand.length * step + 18 - step)) / 2;
		for (int i = 0; i < hand.length; i++) {
			// Picked cards are raised 8 pixels.
			int y = h - 62 - (cg.picked[i] ? 8 : 0);
			CardGame.drawCard(g, hand[i], x + i * step, y);
			if (i == cursor) {
				g.setColor(0xc22622);
				g.drawRect(x + i * step - 1, y - 1, 20, 28);
			}
		}
		String notice = cg.currentNotice();
		if (notice != null)
			Fonts.SmallFont.drawString(g, notice, w / 2, h / 2, 1);
		if (CardGame.fee != null)
			Fonts.SmallFont.drawString(g, "Ph\u00ed: " + CardGame.fee, w - 4, 22, 2);
		if (mode == 6 && resultTitle != null) {
			g.setColor(0xfff5d6);
			g.fillRect(20, h / 2 - 50, w - 40, 80);
			g.setColor(0x5a3c1e);
			g.drawRect(20, h / 2 - 50, w - 40, 80);
			// Flags.result 0, 1 and 4 each pick their own image; any other value uses resultImage,
			// drawn just above the box.
			Image img = Flags.result == 0 ? GameScreen.firstImage : Flags.result == 1 ? GameScreen.secondImage
					: Flags.result == 4 ? GameScreen.congImage : GameScreen.resultImage;
			if (img != null)
				g.drawImage(img, w / 2, h / 2 - 50, Graphics.HCENTER | Graphics.BOTTOM);
			Fonts.SmallFont.drawString(g, resultTitle, w / 2, h / 2 - 44, 1);
			if (resultHand != null)
				Fonts.SmallFont.drawString(g, resultHand, w / 2, h / 2 - 26, 1);
			Fonts.SmallFont.drawString(g, resultMoney, w / 2, h / 2 - 8, 1);
		}
	}

	public void release() {
		openMenu = null;
	}
}
