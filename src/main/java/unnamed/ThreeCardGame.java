package unnamed;

import java.util.Vector;

/**
 * A Ba Cay round (game 333): three cards each, a turn timer for side bets and revealing, then
 * each player's points against the dealer's. Side bets: challengedPlayers are the players the
 * local user has a private bet with, sidePlayers the players whose bet the user joined.
 */
public class ThreeCardGame {
	public static Vector challengedPlayers, sidePlayers;
	public static int turnSeconds;
	public static long turnStart;
	private static ThreeCardGame instance;

	public byte[] cards = new byte[0];
	public boolean revealed;
	public boolean timerRunning;
	/** Players who turned their cards up (names). */
	public Vector revealedPlayers = new Vector();
	/** The last result, one entry per player, or null while a round is on. */
	public String[] resultNames;
	public long[] resultChanges, resultPoints, resultTotals;
	public byte[][] resultCards;
	public String[] resultNotes;
	long resultTime;

	public static ThreeCardGame getInstance() {
		if (instance == null)
			instance = new ThreeCardGame();
		return instance;
	}

	public static void reset() {
		challengedPlayers = null;
		sidePlayers = null;
		if (instance != null) {
			instance.cards = new byte[0];
			instance.revealed = false;
			instance.timerRunning = false;
			instance.revealedPlayers.removeAllElements();
			instance.resultNames = null;
		}
	}

	public void dealCards(byte[] c) {
		cards = c;
		revealed = false;
		revealedPlayers.removeAllElements();
		resultNames = null;
		challengedPlayers = null;
		sidePlayers = null;
		Flags.playing = true;
		for (int i = 0; i < Game.seatList.size(); i++)
			Game.seatList.get(i).status = null;
	}

	public void startTimer() {
		timerRunning = true;
	}

	int secondsLeft() {
		long left = turnSeconds - (System.currentTimeMillis() - turnStart) / 1000;
		return left < 0 ? 0 : (int) left;
	}

	/** A player turned the cards up. */
	public void onPlayerAction(String player) {
		if (!revealedPlayers.contains(player))
			revealedPlayers.addElement(player);
		int i = Game.seatList.indexOf(player);
		if (i >= 0)
			Game.seatList.get(i).status = "L\u1eadt b\u00e0i";
		if (GameScreen2.playerName.equals(player)) {
			revealed = true;
			if (GameScreen.gameState == 10)
				RankingScreen.getInstance().setSoftKeys();
		}
	}

	public void setRevealed(boolean r) {
		revealed = r;
	}

	public void showResult(int n, String[] names, long[] changes, long[] balances, byte[][] hands, long[] points,
			long[] sideBets, long[] challenges, long[] totals, int noteCount, String[] notes) {
		resultNames = names;
		resultChanges = changes;
		resultPoints = points;
		resultTotals = totals;
		resultCards = hands;
		resultNotes = notes;
		resultTime = System.currentTimeMillis();
		timerRunning = false;
		Flags.playing = false;
		GameScreen.ready = false;
		for (int k = 0; k < n; k++) {
			int i = Game.seatList.indexOf(names[k]);
			if (i >= 0) {
				Game.seatList.get(i).setMoney(balances[k]);
				Game.seatList.get(i).status = (totals[k] >= 0 ? "+" : "") + totals[k];
			}
			int j = Game.indexOf(names[k]);
			if (j >= 0)
				Game.playerMoney[j] = balances[k];
			if (names[k].equals(GameScreen2.playerName)) {
				GameScreen.balance = balances[k];
				Flags.setResult(totals[k] > 0 ? 0 : 6);
			}
		}
		if (GameScreen.instance != null && GameScreen.gameState != 10 && GameScreen.phase != 5)
			GameScreen.instance.showRanking();
		else if (GameScreen.gameState == 10)
			RankingScreen.getInstance().setSoftKeys();
	}

	static int points(byte[] hand) {
		int sum = 0;
		for (int i = 0; i < hand.length; i++) {
			int r = hand[i] >> 2;
			sum += r == 11 ? 1 : r == 12 ? 2 : r <= 6 ? r + 3 : 0;
		}
		return sum % 10;
	}
}
