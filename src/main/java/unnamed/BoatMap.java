package unnamed;

/**
 * Controller of map 800, the boat: back to the arena's right door.
 */
public final class BoatMap extends WorldMap {

	public BoatMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 1:
			go(300, 3);
			break;
		default:
			break;
		}
	}
}
