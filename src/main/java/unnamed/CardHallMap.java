package unnamed;

/**
 * Controller of map 301, the card hall: the arena to the right; the doors of the card games (exits 14, 15, 17 and 30, next to portals with the same numbers where GameScreen.leaveGame brings the player back).
 */
public final class CardHallMap extends WorldMap {

	public CardHallMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 3:
			go(300, 1);
			break;
		case 14:
			tables(33);
			break;
		case 15:
			tables(37);
			break;
		case 17:
			tables(333);
			break;
		case 30:
			tables(39);
			break;
		case 31:
			// The pick room's question; the player steps off the spot so that "no" is not asked again.
			if (screen.inPlay()) {
				screen.askPickRoom(301, "Vào phòng chọn số|may mắn?");
				for (int i = 0; i < 4; i++) {
					GameScreen2.player.moveUp();
				}
			}
			break;
		default:
			break;
		}
	}

	/** Asks for the room list of card game gameType. */
	private void tables(int gameType) {
		if (screen.inPlay()) {
			screen.showMessage(Strings.get(1), true);
			Network.newPacket();
			Network.showRoomList(0, gameType);
		}
	}
}
