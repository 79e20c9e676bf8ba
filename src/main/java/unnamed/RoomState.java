package unnamed;

/**
 * The pick/bet room the player is in: its id (sent with picks and when leaving) and the last
 * selection and bet sent.
 */
public final class RoomState {
	public static int roomId = -1;
	public static int selection;
	public static int bet;

	private RoomState() {
	}
}
