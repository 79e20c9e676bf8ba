package unnamed;

/**
 * Keys held down, by screen key code, and the raw MIDP key code of the key being handled
 * (a character code for letters, used by the text boxes).
 */
public final class KeyState {

	public static int lastKey;
	private static boolean[] held = new boolean[24];

	private KeyState() {
	}

	public static boolean isPressed(short code) {
		return code >= 0 && code < held.length && held[code];
	}

	public static void press(int code) {
		if (code >= 0 && code < held.length) {
			held[code] = true;
		}
	}

	public static void release(int code) {
		if (code >= 0 && code < held.length) {
			held[code] = false;
		}
	}

	public static void clear() {
		for (int i = 0; i < held.length; i++) {
			held[i] = false;
		}
	}
}
