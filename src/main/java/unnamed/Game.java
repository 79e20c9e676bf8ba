package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

/**
 * The table (phase 1 of GameScreen) and the table's data as the server last sent it. The player
 * arrays are in server order (index 0 is the host); the seats put the local player at index 0.
 */
public class Game {
	public static String[] playerNames = new String[0];
	public static long[] playerMoney = new long[0];
	public static int[] playerIds = new int[0], playerLevels = new int[0], playerExps = new int[0],
			playerAvatars = new int[0], playerSpawnX = new int[0], playerHpTarget = new int[0],
			playerStamina = new int[0], playerStrength = new int[0], playerAgility = new int[0],
			playerIntelligence = new int[0], playerVitality = new int[0], playerLuck = new int[0];
	public static byte[] playerClasses = new byte[0], playerRaces = new byte[0];
	public static boolean[] playerReady = new boolean[0];
	/** Card games: per-player statistics kept across rounds by GameScreen.applyRoundResults. */
	public static int[] playerStats = new int[0], playerScores = new int[0], playerRanks = new int[0];
	/** Caro: per-player counts kept across rounds by Board.onRoundEnd. */
	public static int[] winCounts = new int[0], loseCounts = new int[0], drawCounts = new int[0];
	public static boolean[] pausedFlags = new boolean[0];

	/** Four seats for games 33, 37 and 39 (local player first). */
	public static Seat[] seats = new Seat[6];
	/** The six places of a Ba Cay table. */
	public static SeatList seatList = new SeatList();
	/** Avatars of the seats while the table view is showing. */
	public static Pet[] players = new Pet[0];

	/** Ticks turnTimer once a second while a table is open. */
	public static Timer countdownTimer;
	/** The server asked the local player to get ready before turnTimer runs out. */
	public static boolean myTurn;
	public static Countdown turnTimer = new Countdown();
	public static int turnDuration = 15;
	/** The table view that refresh() redraws. */
	public static Game seatView;
	/** Mode of a 315 to show when the table screen is up (-1: none). */
	static int pendingOpen = -1;
	/** A rejoined round (319) arrived before the table screen was up: open its play screen too. */
	static boolean pendingPlay;

	static T9TextBox inviteInput;
	private static int state;
	private static int[] menuActions;

	public Game() {
		seatView = this;
	}

	/** Opens the table view: seats from the arrays and the ticker of the ready countdown. */
	public void init() {
		seatView = this;
		state = 0;
		buildSeats();
		startTicker();
	}

	/** Starts the 1 s ticker of the ready countdown anew, wherever the table's screens stand. */
	static void startTicker() {
		if (countdownTimer != null)
			countdownTimer.cancel();
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			public void run() {
				turnTimer.tick();
			}
		}, 1000, 1000);
	}

	/** Redraws the seats after ready flags or the bet changed. */
	public void refresh() {
		buildSeats();
		if (GameScreen.instance != null && GameScreen.gameState == 2)
			setSoftKeys();
	}

	/** The table after a 315: shown now if the table screen is up, else on its first frame. */
	public static void openTable(byte mode, int game) {
		GameScreen.gameMode = game;
		pendingOpen = mode;
		if (GameScreen.running && GameScreen.instance != null && Core.App.manager.getScreenId() == 23)
			applyOpen();
	}

	static void applyOpen() {
		pendingOpen = -1;
		int me = indexOf(GameScreen2.playerName);
		if (me >= 0)
			GameScreen.balance = playerMoney[me];
		GameScreen.ready = me >= 0 && playerReady[me];
		GameScreen.readyPlayers.removeAllElements();
		for (int i = 0; i < playerNames.length; i++)
			if (playerReady[i])
				GameScreen.readyPlayers.addElement(playerNames[i]);
		if (playerStats.length != playerNames.length) {
			playerStats = new int[playerNames.length];
			playerScores = new int[playerNames.length];
			playerRanks = new int[playerNames.length];
			winCounts = new int[playerNames.length];
			loseCounts = new int[playerNames.length];
			drawCounts = new int[playerNames.length];
			pausedFlags = new boolean[playerNames.length];
		}
		GameScreen.instance.showTable();
		if (pendingPlay) {
			pendingPlay = false;
			if (Flags.playing)
				GameScreen.instance.showTienLenTable();
		}
	}

	static int indexOf(String name) {
		for (int i = 0; i < playerNames.length; i++)
			if (playerNames[i] != null && playerNames[i].equals(name))
				return i;
		return -1;
	}

	/** Builds the seats (and the Ba Cay seat list) from the arrays, the local player first. */
	static void buildSeats() {
		int n = Math.min(GameScreen.playerCount, playerNames.length);
		int me = indexOf(GameScreen2.playerName);
		if (me < 0)
			me = 0;
		seats = new Seat[6];
		seatList.clear();
		players = new Pet[n];
		for (int k = 0; k < n; k++) {
			int i = (me + k) % n;
			Pet pet = null;
			if (i < playerIds.length)
				pet = new Pet(playerNames[i], playerIds[i], playerClasses[i], playerAgility[i], playerStrength[i],
						playerHpTarget[i], playerSpawnX[i], playerStamina[i], playerRaces[i], playerIntelligence[i],
						playerVitality[i], playerLuck[i]);
			Seat s = new Seat(k, playerNames[i], playerMoney[i], pet);
			s.host = i == 0;
			s.ready = GameScreen.readyPlayers.contains(playerNames[i]);
			players[k] = pet;
			if (GameScreen.gameMode == 333)
				seatList.add(s);
			else if (k < 4)
				seats[k] = s;
		}
		if (GameScreen.gameMode == 333)
			seatList.setHost(GameScreen.dealer);
	}

	/** Ba Cay join: seats with the dealer marked, and no cards left from an earlier table. */
	public static void initCards() {
		buildSeats();
		ThreeCardGame.reset();
	}

	/** Drops a player who left from the arrays (seats are removed by the caller). */
	public static void removePlayer(String name) {
		int k = indexOf(name);
		if (k < 0)
			return;
		playerNames = (String[]) cut(playerNames, new String[playerNames.length - 1], k);
		long[] m = new long[playerMoney.length - 1];
		for (int i = 0, j = 0; i < playerMoney.length; i++)
			if (i != k)
				m[j++] = playerMoney[i];
		playerMoney = m;
		boolean[] r = new boolean[Math.max(0, playerReady.length - 1)];
		for (int i = 0, j = 0; i < playerReady.length && j < r.length; i++)
			if (i != k)
				r[j++] = playerReady[i];
		playerReady = r;
		playerIds = cut(playerIds, k);
		playerLevels = cut(playerLevels, k);
		playerClasses = cut(playerClasses, k);
		playerRaces = cut(playerRaces, k);
		playerAgility = cut(playerAgility, k);
		playerStrength = cut(playerStrength, k);
		playerHpTarget = cut(playerHpTarget, k);
		playerSpawnX = cut(playerSpawnX, k);
		playerStamina = cut(playerStamina, k);
		playerIntelligence = cut(playerIntelligence, k);
		playerVitality = cut(playerVitality, k);
		playerLuck = cut(playerLuck, k);
		playerStats = cut(playerStats, k);
		playerScores = cut(playerScores, k);
		playerRanks = cut(playerRanks, k);
		winCounts = cut(winCounts, k);
		loseCounts = cut(loseCounts, k);
		drawCounts = cut(drawCounts, k);
		boolean[] p = new boolean[Math.max(0, pausedFlags.length - 1)];
		for (int i = 0, j = 0; i < pausedFlags.length && j < p.length; i++)
			if (i != k)
				p[j++] = pausedFlags[i];
		pausedFlags = p;
		GameScreen.readyPlayers.removeElement(name);
	}

	private static Object[] cut(Object[] a, Object[] to, int k) {
		for (int i = 0, j = 0; i < a.length; i++)
			if (i != k)
				to[j++] = a[i];
		return to;
	}

	private static int[] cut(int[] a, int k) {
		if (k >= a.length)
			return a;
		int[] to = new int[a.length - 1];
		for (int i = 0, j = 0; i < a.length; i++)
			if (i != k)
				to[j++] = a[i];
		return to;
	}

	private static byte[] cut(byte[] a, int k) {
		if (k >= a.length)
			return a;
		byte[] to = new byte[a.length - 1];
		for (int i = 0, j = 0; i < a.length; i++)
			if (i != k)
				to[j++] = a[i];
		return to;
	}

	/** Tien Len rejoin: passed[i] is the pass mark of playerNames[i]. */
	public static void setPassed(boolean[] passed) {
		for (int i = 0; i < passed.length && i < playerNames.length; i++)
			for (int k = 0; k < seats.length; k++)
				if (seats[k] != null && playerNames[i].equals(seats[k].name))
					seats[k].setActive(passed[i]);
	}

	/** The ready countdown ran out: get ready for the player who was asked to. */
	public static void onTimeout() {
		if (myTurn) {
			myTurn = false;
			if (!GameScreen.ready)
				sendReady();
		}
	}

	static void sendReady() {
		Network.getInstance();
		Network.sendMessage(RoomCodes.READY, GameScreen.roomKey, GameScreen.ready ? "0" : "1", GameScreen.gameMode);
	}

	static boolean isHost() {
		return playerNames.length > 0 && playerNames[0].equals(GameScreen2.playerName);
	}

	public void setSoftKeys() {
		String[] f = GameScreen.instance.footerLabels;
		if (state == 0) {
			f[0] = Strings.get(10);
			f[1] = Flags.playing ? "" : (GameScreen.ready ? "H\u1ee7y s\u1eb5n s\u00e0ng" : "S\u1eb5n s\u00e0ng");
			f[2] = "R\u1eddi b\u00e0n";
		} else if (state == 1) {
			f[0] = Strings.get(15);
			f[1] = "";
			f[2] = Strings.get(14);
		} else {
			f[0] = Strings.get(14);
			f[1] = "M\u1eddi";
			f[2] = Strings.get(12);
		}
	}

	public void handleKey(int key) {
		OptionMenu menu = GameScreen.instance.toolbar;
		if (state == 1) {
			menu.handleKey(key);
			if (key == 20) {
				menu.setVisible(false);
				state = 0;
			} else if (key == 18 || key == 19) {
				menu.setVisible(false);
				state = 0;
				int i = menu.getSelectedIndex();
				if (i >= 0 && i < menuActions.length)
					doAction(menuActions[i]);
			}
			return;
		}
		if (state == 2) {
			if (key == 19) {
				inviteInput = null;
				state = 0;
				return;
			}
			inviteInput.handleKey(key, KeyState.lastKey);
			if (key == 18) {
				String name = inviteInput.getText();
				if (name.length() > 0) {
					Network.prepare();
					Network.sendInvite(name);
				}
				inviteInput = null;
				state = 0;
			}
			return;
		}
		switch (key) {
			case 18:
				if (!Flags.playing)
					sendReady();
				return;
			case 19:
				openMenu(menu);
				return;
			case 20:
				LobbyScreen.leave();
				return;
			default:
				if (key >= 0 && key <= 9)
					GameScreen.instance.openTextInput();
		}
	}

	private void openMenu(OptionMenu menu) {
		String[] labels = new String[6];
		int[] acts = new int[6];
		int n = 0;
		if (!Flags.playing) {
			labels[n] = GameScreen.ready ? "H\u1ee7y s\u1eb5n s\u00e0ng" : "S\u1eb5n s\u00e0ng";
			acts[n++] = 0;
		}
		labels[n] = "Chat";
		acts[n++] = 1;
		labels[n] = "M\u1eddi ch\u01a1i";
		acts[n++] = 2;
		if (isHost() && !Flags.playing) {
			labels[n] = "\u0110\u1eb7t c\u01b0\u1ee3c";
			acts[n++] = 3;
		}
		labels[n] = "N\u1ea1p ti\u1ec1n";
		acts[n++] = 4;
		labels[n] = "R\u1eddi b\u00e0n";
		acts[n++] = 5;
		String[] items = new String[n];
		menuActions = new int[n];
		System.arraycopy(labels, 0, items, 0, n);
		System.arraycopy(acts, 0, menuActions, 0, n);
		menu.setItems(items);
		menu.setVisible(true);
		state = 1;
	}

	private void doAction(int a) {
		switch (a) {
			case 0:
				sendReady();
				break;
			case 1:
				GameScreen.instance.openTextInput();
				break;
			case 2:
				inviteInput = new T9TextBox("", 0);
				state = 2;
				break;
			case 3:
				GameScreen.instance.playScreen.mode = 0;
				GameScreen.instance.showPlay();
				break;
			case 4:
				GameScreen.instance.showSmsConfirm("N\u1ea1p " + GameScreen2.credit + " xu qua SMS?", false);
				break;
			case 5:
				LobbyScreen.leave();
				break;
		}
	}

	public static void update() {
		for (int i = 0; i < seats.length; i++)
			if (seats[i] != null)
				seats[i].update();
		for (int i = 0; i < seatList.size(); i++)
			seatList.get(i).update();
		if (inviteInput != null)
			inviteInput.update();
	}

	public static void paint(Graphics g) {
		int w = Core.Screen.width, h = Core.Screen.height;
		g.setColor(0x2e7d32);
		g.fillRoundRect(40, 60, w - 80, h - 150, 30, 30);
		Fonts.SmallFont.drawString(g, "C\u01b0\u1ee3c: " + BooleanUtil.formatMoney("" + GameScreen.tableBet) + "$", w / 2, 70, 1);
		int ready = 0;
		for (int i = 0; i < GameScreen.playerCount; i++)
			if (GameScreen.readyPlayers.contains(playerNames[i]))
				ready++;
		String line = Flags.playing ? "\u0110ang ch\u01a1i" : ready + "/" + GameScreen.playerCount + " s\u1eb5n s\u00e0ng";
		Fonts.SmallFont.drawString(g, line, w / 2, h / 2 - 20, 1);
		if (myTurn && turnTimer.running)
			Fonts.SmallFont.drawString(g, turnTimer.secondsLeft + "s", w / 2, h / 2, 1);
		for (int i = 0; i < seats.length; i++)
			if (seats[i] != null)
				seats[i].paint(g);
		for (int i = 0; i < seatList.size(); i++)
			seatList.get(i).paint(g);
		if (inviteInput != null) {
			Fonts.SmallFont.drawString(g, "T\u00ean ng\u01b0\u1eddi \u0111\u01b0\u1ee3c m\u1eddi:", 10, h - 100, 0);
			inviteInput.setBounds(10, h - 86, w - 20, 20, 20, w, h);
			inviteInput.paint(g);
		}
	}

	public static void release() {
		if (countdownTimer != null)
			countdownTimer.cancel();
		turnTimer.stop();
		inviteInput = null;
		state = 0;
	}
}
