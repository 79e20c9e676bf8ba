package unnamed;

/**
 * Result of the last card round, as shown over the play screens. setResult picks the picture:
 * 0 first, 1..3 places, 4 "cong" (all 13 cards held), 5/6 instant win/lose, 8..13 special wins.
 */
public final class Flags {
	/** A round is being played at the table (caro and cards). */
	public static boolean playing;
	/** The result picture is showing. */
	public static boolean resultShown;
	public static int result = -1;

	public static void setResult(int code) {
		result = code;
		resultShown = true;
	}
}
