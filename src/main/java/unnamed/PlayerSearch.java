package unnamed;

/**
 * Results of a player search (-120) and of a player's game record (-438). The list is shown as a
 * message on the screen in use: the card table (screen 23) or the map.
 */
public final class PlayerSearch {
	public static int page = 0;
	public static int total = 0;
	public static int[] ids = new int[0];
	public static String[] names = new String[0];
	public static String lastText = "";

	public static void showPlayers(int count, int[] ids, String[] names, int[] levels, int[] wins, int[] losses, String[] statuses, int[] spawnXs, int[] hpTargets, int[] agilities, int[] strengths, int[] staminas, int[] intelligences, int[] vitalities, int[] lucks, byte[] classes, byte[] races) {
		PlayerSearch.ids = ids;
		PlayerSearch.names = names;
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < count; i++) {
			text.append(names[i]).append("  Lv ").append(levels[i]).append("  ").append(wins[i]).append("/").append(losses[i]);
			if (statuses[i] != null && statuses[i].length() > 0) {
				text.append("  ").append(statuses[i]);
			}
			text.append("|");
		}
		text.append(count).append("/").append(total);
		show(text.toString());
	}

	/**
	 * The wins and losses of a player in the three card games (33, 37 and 39).
	 */
	public static void showStats(int id, int[] stats) {
		String[] games = { Strings.get(238), Strings.get(239), "Ti\u1ebfn L\u00ean \u0110\u1ebfm L\u00e1" };
		StringBuffer text = new StringBuffer("ID ").append(id);
		for (int i = 0; i + 1 < stats.length && i / 2 < games.length; i += 2) {
			text.append("|").append(games[i / 2]).append(": ").append(stats[i]).append("/").append(stats[i + 1]);
		}
		show(text.toString());
	}

	/** The search found nobody (or was refused): its message. */
	public static void showEmpty(String text) {
		ids = new int[0];
		names = new String[0];
		show(text);
	}

	private static void show(String text) {
		lastText = text;
		if (Core.App.manager.getScreenId() == 23 && GameScreen.instance != null) {
			GameScreen.instance.showMessage(text, false);
		} else if (GameScreen2.instance != null) {
			GameScreen2.instance.showMessage(text, false);
		}
	}
}
