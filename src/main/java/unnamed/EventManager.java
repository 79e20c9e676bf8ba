package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The house event on map 500. Entering the house asks the server for it (requestHouse); the
 * answer opens the main panel: the host, the round's options and a status line. 19 sends the
 * chosen option (sendEventAction); the server then offers the bets (sub panel), a bet goes out
 * after its currency is chosen (choice panel, or GameScreen2's choice menu, both reach choose),
 * and the round's result comes back as a message.
 */
public final class EventManager {
	private static EventManager instance;

	/** The house's host (shown on the farm label while no round runs). */
	public static String hostName = "";
	/** Rounds are running in this house. */
	public static boolean started;
	/** Gifts to the event table are refused (18 on the main panel does nothing). */
	public static boolean locked;

	private boolean requested;
	private boolean mainOpen;
	private boolean subOpen;
	private boolean choiceOpen;
	private boolean betting;
	private int tableId;
	private int[] optionIds = new int[0];
	private String[] optionNames = new String[0];
	private int[] bets = new int[0];
	private int mainIndex;
	private int subIndex;
	private int choiceIndex;
	private String message;
	private String status = "";

	private EventManager() {
	}

	public static EventManager getInstance() {
		if (instance == null) {
			instance = new EventManager();
		}
		return instance;
	}

	/** Asks for the house once per visit of map 500. */
	public final void update() {
		if (!requested) {
			requested = true;
			Network.newPacket();
			Network.requestHouse(0);
		}
	}

	/** The house's data (G3 -1220): host, table, round flags and options; the main panel opens. */
	public final void open(String host, int table, boolean isStarted, boolean isLocked, int[] ids, String[] names) {
		hostName = host;
		started = isStarted;
		locked = isLocked;
		tableId = table;
		optionIds = ids;
		optionNames = names;
		mainIndex = 0;
		betting = false;
		mainOpen = true;
		status = isStarted ? "" : Strings.get(250);
	}

	/** The bets offered for the chosen option (G3 -1221): the sub panel opens. */
	public final void openBets(int[] amounts) {
		bets = amounts;
		subIndex = 0;
		subOpen = amounts.length > 0;
		betting = subOpen;
	}

	/** The round ended (G3 -1223). */
	public final void showResult(String text) {
		betting = false;
		subOpen = false;
		choiceOpen = false;
		setStatus("");
		message = text;
	}

	public final boolean isMainOpen() {
		return mainOpen;
	}

	public final void setMainOpen(boolean open) {
		mainOpen = open;
	}

	public final boolean isSubOpen() {
		return subOpen;
	}

	public final boolean isChoiceOpen() {
		return choiceOpen;
	}

	public final boolean isBetting() {
		return betting;
	}

	public final int getTableId() {
		return tableId;
	}

	public final int getSelection() {
		return optionIds.length == 0 ? -1 : optionIds[mainIndex];
	}

	public final String getMessage() {
		return message;
	}

	public final void setMessage(String text) {
		message = text;
	}

	public final void setStatus(String text) {
		status = text == null ? "" : text;
	}

	private static int move(int index, int count, int key) {
		if (count == 0) {
			return 0;
		}
		if (key == 12 || key == 2) {
			return index > 0 ? index - 1 : count - 1;
		}
		if (key == 13 || key == 8) {
			return index < count - 1 ? index + 1 : 0;
		}
		return index;
	}

	public final void handleKey(int key) {
		mainIndex = move(mainIndex, optionIds.length, key);
		if (key == 20) {
			mainOpen = false;
		}
	}

	public final void handleSubKey(int key) {
		subIndex = move(subIndex, bets.length, key);
		if (key == 18 && bets.length > 0) {
			choiceIndex = 0;
			choiceOpen = true;
		} else if (key == 20) {
			subOpen = false;
			betting = false;
		}
	}

	public final void handleChoiceKey(int key) {
		choiceIndex = move(choiceIndex, 2, key);
		if (key == 18) {
			choose(choiceIndex);
		} else if (key == 20) {
			choiceOpen = false;
		}
	}

	/** Sends the selected bet in currency index (0 coins, 1 gems) and waits for the result. */
	public final void choose(int index) {
		choiceOpen = false;
		if (!subOpen || bets.length == 0) {
			return;
		}
		Network.newPacket();
		Network.sendEventBet(bets[subIndex], index);
		subOpen = false;
		setStatus(Strings.get(1));
	}

	private static void box(Graphics g, int y, int rows, String title) {
		int w = Core.Screen.width - 20;
		int h = 24 + rows * 16;
		g.setColor(0x5A3C1E);
		g.fillRoundRect(10, y, w, h, 10, 10);
		g.setColor(0xFFF3D0);
		g.fillRoundRect(12, y + 2, w - 4, h - 4, 10, 10);
		Fonts.SmallFont.drawString(g, title, Core.Screen.width >> 1, y + 4, 1);
	}

	private static void rows(Graphics g, int y, String[] texts, int selected) {
		for (int i = 0; i < texts.length; i++) {
			if (i == selected) {
				g.setColor(0xFFCC66);
				g.fillRect(16, y + 20 + i * 16, Core.Screen.width - 32, 16);
			}
			Fonts.TextFont.drawString(g, texts[i], 20, y + 22 + i * 16, 0);
		}
	}

	public final void paintMain(Graphics g) {
		box(g, 40, optionNames.length + 1, hostName);
		rows(g, 40, optionNames, mainIndex);
		Fonts.TextFont.drawString(g, status, 20, 62 + optionNames.length * 16, 0);
	}

	public final void paintSub(Graphics g) {
		String[] texts = new String[bets.length];
		for (int i = 0; i < bets.length; i++) {
			texts[i] = bets[i] + " xu";
		}
		box(g, 60, bets.length + 1, optionNames.length > 0 ? optionNames[mainIndex] : hostName);
		rows(g, 60, texts, subIndex);
		Fonts.TextFont.drawString(g, status, 20, 82 + bets.length * 16, 0);
	}

	public final void paintChoice(Graphics g) {
		box(g, 140, 2, Strings.get(373));
		rows(g, 140, new String[] { Strings.get(374) + " " + Strings.get(376), Strings.get(374) + " " + Strings.get(375) }, choiceIndex);
	}

	/** Leaving the map: the panels close and the next visit asks again. */
	public final void destroy() {
		requested = false;
		mainOpen = false;
		subOpen = false;
		choiceOpen = false;
		betting = false;
		message = null;
	}
}
