package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Betting (phase 3 of GameScreen). Mode 0: the host picks the table bet (message 312 answers).
 * Mode 1: a Ba Cay player picks whom to offer a side bet: kind 1 "cuoc rieng" (a private bet with
 * that player) or kind 2 "ke cua" (joining that player's bet against the dealer); 201 answers.
 */
public class PlayScreen {
	static final long[] BETS = { 100, 500, 1000, 2000, 5000, 10000, 50000 };
	public static int selectedBet;
	/** 0 table bet, 1 side-bet target. */
	public int mode;
	/** 1 while a request is on its way (labels frozen). */
	public int state;
	public HealthBar[] items;
	/** Kind of side bet offered in mode 1. */
	public byte betKind = 1;
	private String[] names;
	private int cursor;

	public void init() {
		state = 0;
		cursor = 0;
		selectedBet = 0;
		if (mode == 0) {
			items = new HealthBar[BETS.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = new HealthBar();
				items[i].setText(BooleanUtil.formatMoney("" + BETS[i]) + "$");
				items[i].setVisible(true);
				if (BETS[i] == GameScreen.tableBet)
					cursor = i;
			}
		} else {
			int n = 0;
			names = new String[Game.seatList.size()];
			for (int i = 0; i < Game.seatList.size(); i++) {
				String s = Game.seatList.get(i).name;
				if (!s.equals(GameScreen2.playerName) && (betKind == 2 || !s.equals(Game.seatList.getHost())))
					names[n++] = s;
			}
			items = new HealthBar[n];
			for (int i = 0; i < n; i++) {
				items[i] = new HealthBar();
				items[i].setText(names[i]);
				items[i].setVisible(true);
			}
		}
	}

	public void handleKey(int key) {
		if (state == 1)
			return;
		if (key == 20 || (mode == 0 && key == 19)) {
			back();
			return;
		}
		if (items.length == 0)
			return;
		if (key == 12 || key == 14)
			cursor = (cursor + items.length - 1) % items.length;
		else if (key == 13 || key == 15)
			cursor = (cursor + 1) % items.length;
		if (mode == 0) {
			if (key == 18 && selectedBet > 0) {
				state = 1;
				Network.getInstance();
				Network.sendMessage(RoomCodes.SET_BET, GameScreen.roomKey, String.valueOf(selectedBet), GameScreen.gameMode);
				return;
			}
			if (key >= 12 && key <= 15 || key == 18)
				selectedBet = (int) BETS[cursor];
		} else if (key == 19 || key == 18) {
			state = 1;
			Network.getInstance();
			Network.sendMessage(RoomCodes.SIDE_BET, GameScreen.roomKey, betKind + ":" + names[cursor], GameScreen.gameMode);
			back();
		}
	}

	private void back() {
		if (mode == 1)
			GameScreen.instance.showRanking();
		else
			GameScreen.instance.showTable();
	}

	public void paint(Graphics g) {
		int w = Core.Screen.width;
		String title = mode == 0 ? "Ch\u1ecdn m\u1ee9c c\u01b0\u1ee3c"
				: (betKind == 1 ? "C\u01b0\u1ee3c ri\u00eang v\u1edbi" : "K\u00ea c\u1eeda v\u1edbi");
		Fonts.SmallFont.drawString(g, title, w / 2, 26, 1);
		if (items == null)
			return;
		for (int i = 0; i < items.length; i++) {
			int y = 64 + i * 24;
			if (i == cursor) {
				g.setColor(mode == 0 && selectedBet > 0 ? 0xc22622 : 0xffd482);
				g.fillRect(w / 2 - 52, y - 20, 104, 22);
			}
			items[i].draw(g, w / 2 - items[i].barWidth / 2, y);
		}
		if (state == 1)
			Fonts.SmallFont.drawString(g, Strings.get(1), w / 2, 64 + items.length * 24, 1);
	}

	public void release() {
		items = null;
		names = null;
	}
}
