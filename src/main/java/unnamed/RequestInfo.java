package unnamed;

/**
 * The invitation waiting for an answer at the table: the key the inviter sent and its game.
 */
public final class RequestInfo {
	public static String key;
	public static int mode;

	static void set(String k, int m) {
		key = k;
		mode = m;
	}
}
