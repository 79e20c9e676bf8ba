package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The room's lobby (phase 0 of GameScreen): the tables of the room from message 301 with their
 * players and bets. Fire joins the selected table, the left soft key opens a menu, the right one
 * leaves the room for the game's door on map 301.
 */
public class LobbyScreen {
	public static String[] tableNames = new String[0];
	public static int[] tablePlayers = new int[0];
	public static long[] tableBets = new long[0];
	public static int[] tableStates = new int[0];
	private static int selected, top;
	private static boolean menuOpen;
	/** A table list or room list arrived while another screen was up: show the lobby first. */
	static boolean pendingLobby;
	/** The user is leaving for the map: a late leave reply must not reopen the lobby. */
	static boolean leaving;

	/** Built by GameScreen.init: a new table screen starts in the lobby. */
	public LobbyScreen() {
		GameScreen.phase = 0;
		GameScreen.gameState = 0;
		leaving = false;
	}

	/** Leaves the table and the room for the game's door on map 301. */
	static void leave() {
		leaving = true;
		GameScreen.instance.leaveGame();
	}

	/**
	 * The tables of the room (Network.showTables). Opens the table screen if it is not up; on the
	 * table screen without a table (left or kicked) the lobby shows. The list that answers the
	 * leave of a user going back to the map is dropped.
	 */
	public static void setTables(String[] names, int[] players, long[] bets, int[] states) {
		if (leaving) {
			leaving = false;
			return;
		}
		tableNames = names;
		tablePlayers = players;
		tableBets = bets;
		tableStates = states;
		if (selected >= names.length)
			selected = 0;
		if (ClientHandler.lastMessageType == 33 || ClientHandler.lastMessageType == 37
				|| ClientHandler.lastMessageType == 39 || ClientHandler.lastMessageType == 333)
			GameScreen.gameMode = ClientHandler.lastMessageType;
		if (names.length > 0 && names[0].length() > 6)
			GameScreen.tableNumber = Integer.parseInt(names[0].substring(2, 6), 10);
		if (!GameScreen.running || Core.App.manager.getScreenId() != 23) {
			pendingLobby = true;
			Core.App.manager.navigate((short) 23, false);
		} else if (GameScreen.roomKey == null && (GameScreen.phase != 0 || GameScreen.gameState > 1))
			GameScreen.instance.toLobby();
	}

	/** Asks the server again for the tables of the current room (answer 301). */
	static void requestTables() {
		Network.getInstance();
		Network.showRoomList(RoomCodes.pageOf(GameScreen.tableNumber, GameScreen.gameMode), GameScreen.gameMode);
	}

	public void init() {
		selected = top = 0;
		menuOpen = false;
		pendingLobby = false;
	}

	public void update() {
		if (Game.pendingOpen >= 0)
			Game.applyOpen();
		else if (pendingLobby) {
			pendingLobby = false;
			GameScreen.instance.showLobby();
		}
	}

	public void setSoftKeys() {
		String[] f = GameScreen.instance.footerLabels;
		f[0] = menuOpen ? Strings.get(15) : Strings.get(10);
		f[1] = menuOpen ? "" : "V\u00e0o b\u00e0n";
		f[2] = Strings.get(14);
	}

	public void handleKey(int key) {
		OptionMenu menu = GameScreen.instance.toolbar;
		if (menuOpen) {
			menu.handleKey(key);
			if (key == 20) {
				menu.setVisible(false);
				menuOpen = false;
			} else if (key == 18 || key == 19) {
				menu.setVisible(false);
				menuOpen = false;
				switch (menu.getSelectedIndex()) {
					case 0:
						requestTables();
						break;
					case 1:
						joinFree();
						break;
					case 2:
						GameScreen.instance.showSmsConfirm("N\u1ea1p " + GameScreen2.credit + " xu qua SMS?", false);
						break;
					default:
						leave();
				}
			}
			return;
		}
		switch (key) {
			case 12:
				if (selected > 0)
					selected--;
				break;
			case 13:
				if (selected < tableNames.length - 1)
					selected++;
				break;
			case 18:
				if (selected < tableNames.length)
					join(selected);
				break;
			case 19:
				menu.setItems(new String[] { "L\u00e0m m\u1edbi", "Ch\u01a1i ngay", "N\u1ea1p ti\u1ec1n", "Tho\u00e1t" });
				menu.setVisible(true);
				menuOpen = true;
				break;
			case 20:
				leave();
				break;
		}
		int rows = Math.max(1, BoxConfig.elementRows - 2);
		if (selected < top)
			top = selected;
		if (selected >= top + rows)
			top = selected - rows + 1;
	}

	private static void join(int i) {
		GameScreen.roomKey = tableNames[i];
		GameScreen.tableBet = tableBets[i];
		GameScreen.instance.showMessage(Strings.get(1), false);
		Network.getInstance();
		Network.sendJoin(tableNames[i], GameScreen2.playerName, GameScreen.gameMode);
	}

	/** "Play now": the first table with a free place and no round running. */
	private static void joinFree() {
		int max = GameScreen.gameMode == 333 ? 6 : (GameScreen.gameMode == 37 ? 2 : 4);
		for (int i = 0; i < tableNames.length; i++)
			if (tablePlayers[i] < max && tableStates[i] == 0) {
				selected = i;
				join(i);
				return;
			}
		GameScreen.instance.showMessage("Kh\u00f4ng c\u00f2n b\u00e0n tr\u1ed1ng", false);
	}

	public void paint(Graphics g) {
		int w = Core.Screen.width;
		int y = 24;
		Fonts.SmallFont.drawString(g, "B\u00e0n", 8, y, 0);
		Fonts.SmallFont.drawString(g, "Ng\u01b0\u1eddi", w / 2 - 20, y, 0);
		Fonts.SmallFont.drawString(g, "C\u01b0\u1ee3c", w - 8, y, 2);
		int rows = Math.max(1, BoxConfig.elementRows - 2);
		for (int i = top; i < tableNames.length && i < top + rows; i++) {
			y += 20;
			if (i == selected) {
				g.setColor(0xffd482);
				g.fillRect(4, y - 2, w - 8, 18);
			}
			String no = tableNames[i].length() > 6 ? String.valueOf(Integer.parseInt(tableNames[i].substring(6)) + 1) : tableNames[i];
			Fonts.SmallFont.drawString(g, no + (tableStates[i] != 0 ? " *" : ""), 8, y, 0);
			Fonts.SmallFont.drawString(g, String.valueOf(tablePlayers[i]), w / 2 - 20, y, 0);
			Fonts.SmallFont.drawString(g, BooleanUtil.formatMoney("" + tableBets[i]) + "$", w - 8, y, 2);
		}
		if (tableNames.length == 0)
			Fonts.SmallFont.drawString(g, Strings.get(1), w / 2, 60, 1);
	}

	public static void release() {
		menuOpen = false;
	}
}
