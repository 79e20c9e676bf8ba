package unnamed;

/**
 * Page sizes of the card-table dialogs and lists (rows per page, characters per line).
 */
public final class BoxConfig {
	public static int confirmRows, confirmLineChars, elementRows, elementLineChars;

	/** Defaults from the screen size: one row per 20 px of the middle area, one char per 8 px. */
	public static void init() {
		confirmRows = (Core.Screen.height - 80) / 20;
		confirmLineChars = (Core.Screen.width - 40) / 8;
		elementRows = (Core.Screen.height - 60) / 20;
		elementLineChars = (Core.Screen.width - 20) / 8;
	}
}
