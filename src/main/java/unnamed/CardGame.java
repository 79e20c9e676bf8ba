package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A Tien Len round (games 33 and 39) as the client sees it: the local hand, the cards on the
 * table, whose turn it is and its timer. A card is a byte 0..51: rank c / 4 (0 is the 3, 12 the 2)
 * and suit c % 4 (spades, clubs, diamonds, hearts).
 */
public class CardGame {
	static final String[] RANKS = { "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2" };
	static final String[] SUITS = { "\u2660", "\u2663", "\u2666", "\u2665" };
	public static String currentPlayer;
	/** Table fee of the round ("@@FEE" notice). */
	public static String fee;
	/** Someone has played in the current trick, so the player on turn may pass. */
	public static boolean hasPlayed;
	/** The current trick was just won: the table is empty and the next play is free. */
	public static boolean newRound;
	public static long turnStart;
	public static long turnSeconds = 20;
	private static CardGame instance;

	public byte[] hand = new byte[0];
	public boolean[] picked = new boolean[0];
	public byte[] tableCards = new byte[0];
	public String tablePlayer;
	/** Cards left per player name (Integer). */
	public Hashtable counts = new Hashtable();
	public String notice;
	private long noticeEnd;

	public static CardGame getInstance() {
		if (instance == null)
			instance = new CardGame();
		return instance;
	}

	public void deal(byte[] cards, boolean fresh, String next) {
		setHand(cards);
		tableCards = new byte[0];
		tablePlayer = null;
		counts.clear();
		for (int i = 0; i < GameScreen.playerCount; i++)
			counts.put(Game.playerNames[i], new Integer(cards.length));
		for (int i = 0; i < Game.seats.length; i++)
			if (Game.seats[i] != null) {
				Game.seats[i].setActive(false);
				Game.seats[i].cards = cards.length;
			}
		newRound = fresh;
		hasPlayed = false;
		startTimer(turnSeconds, next);
		if (GameScreen2.playerName.equals(next))
			showNotice(Strings.get(186));
	}

	/**
	 * A play from the server. No cards means the player passed. fresh: everyone else passed, so the
	 * table is cleared and next leads.
	 */
	public void onPlay(String player, int left, byte[] cards, String next, boolean fresh) {
		Seat seat = seatOf(player);
		if (cards.length > 0) {
			tableCards = cards;
			tablePlayer = player;
			hasPlayed = true;
			if (GameScreen2.playerName.equals(player))
				removeFromHand(cards);
		} else if (seat != null)
			seat.setActive(true);
		counts.put(player, new Integer(left));
		if (seat != null)
			seat.cards = left;
		newRound = fresh;
		if (fresh) {
			tableCards = new byte[0];
			hasPlayed = false;
			for (int i = 0; i < Game.seats.length; i++)
				if (Game.seats[i] != null)
					Game.seats[i].setActive(false);
		}
		startTimer(turnSeconds, next);
		if (GameScreen2.playerName.equals(next))
			showNotice(Strings.get(186));
	}

	public void reset() {
		hand = new byte[0];
		picked = new boolean[0];
		tableCards = new byte[0];
		tablePlayer = null;
		counts.clear();
		currentPlayer = null;
		hasPlayed = false;
		notice = null;
	}

	/** Back at a running round after a rejoin (319). */
	public void restore(boolean fresh, boolean played, String next, int seconds, byte count, byte[] cards) {
		setHand(cards);
		tableCards = new byte[0];
		newRound = fresh;
		hasPlayed = played;
		startTimer(turnSeconds, next);
		turnStart -= (turnSeconds - seconds) * 1000;
		Flags.playing = true;
		GameScreen.exitPending = true;
		if (GameScreen.isActive() && Game.pendingOpen < 0)
			GameScreen.instance.showTienLenTable();
		else
			Game.pendingPlay = true;
	}

	public void showChat(String name, String text, boolean remote) {
		GameScreen.selectedPlayer = name;
		GameScreen.instance.positionSeat(text);
	}

	public void showNotice(String text) {
		notice = text;
		noticeEnd = System.currentTimeMillis() + 3000;
	}

	String currentNotice() {
		if (notice != null && System.currentTimeMillis() > noticeEnd)
			notice = null;
		return notice;
	}

	public void startTimer(long seconds, String next) {
		turnSeconds = seconds;
		turnStart = System.currentTimeMillis();
		currentPlayer = next;
		GameScreen.noticeText = next;
		if (GameScreen.instance != null && GameScreen.gameState == 3)
			TienLenScreen.getInstance().setSoftKeys();
	}

	int secondsLeft() {
		long left = turnSeconds - (System.currentTimeMillis() - turnStart) / 1000;
		return left < 0 ? 0 : (int) left;
	}

	boolean isMyTurn() {
		return GameScreen2.playerName.equals(currentPlayer);
	}

	byte[] pickedCards() {
		int n = 0;
		for (int i = 0; i < picked.length; i++)
			if (picked[i])
				n++;
		byte[] out = new byte[n];
		for (int i = 0, j = 0; i < picked.length; i++)
			if (picked[i])
				out[j++] = hand[i];
		return out;
	}

	private void setHand(byte[] cards) {
		hand = new byte[cards.length];
		System.arraycopy(cards, 0, hand, 0, cards.length);
		for (int i = 1; i < hand.length; i++)
			for (int j = i; j > 0 && hand[j] < hand[j - 1]; j--) {
				byte t = hand[j];
				hand[j] = hand[j - 1];
				hand[j - 1] = t;
			}
		picked = new boolean[hand.length];
	}

	private void removeFromHand(byte[] cards) {
		byte[] left = new byte[hand.length];
		int n = 0;
		for (int i = 0; i < hand.length; i++) {
			boolean gone = false;
			for (int k = 0; k < cards.length; k++)
				if (cards[k] == hand[i])
					gone = true;
			if (!gone)
				left[n++] = hand[i];
		}
		hand = new byte[n];
		System.arraycopy(left, 0, hand, 0, n);
		picked = new boolean[n];
	}

	static Seat seatOf(String name) {
		for (int i = 0; i < Game.seats.length; i++)
			if (Game.seats[i] != null && Game.seats[i].name.equals(name))
				return Game.seats[i];
		return null;
	}

	/** One card face, 18 x 26 px, top left at x, y. */
	static void drawCard(Graphics g, byte c, int x, int y) {
		g.setColor(0xffffff);
		g.fillRect(x, y, 18, 26);
		g.setColor(0x404040);
		g.drawRect(x, y, 18, 26);
		int suit = c & 3;
		g.setColor(suit >= 2 ? 0xc22622 : 0x000000);
		g.drawString(RANKS[(c >> 2) % 13], x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(SUITS[suit], x + 2, y + 12, Graphics.TOP | Graphics.LEFT);
	}
}
