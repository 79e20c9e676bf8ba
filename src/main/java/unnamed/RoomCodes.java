package unnamed;

/**
 * Room pages and the table commands sent with Network.sendMessage(kind, roomKey, arg, game).
 * Kind 0 is chat, or accepting an invitation when the text is null.
 */
public final class RoomCodes {
	public static final int CHAT = 0, READY = 1, PLAY = 2, PASS = 3, SET_BET = 4, REVEAL = 5, SIDE_BET = 6;
	/** Rooms shown on one page of the room list. */
	public static final int ROOMS_PER_PAGE = 10;

	/** Page of the room list that holds room number room (1-based) of a game. */
	public static int pageOf(int room, int game) {
		return room <= 0 ? 0 : (room - 1) / ROOMS_PER_PAGE;
	}

	/** Cards as text for sendMessage: "3,17,40". */
	static String join(byte[] cards) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cards.length; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(cards[i]);
		}
		return sb.toString();
	}
}
