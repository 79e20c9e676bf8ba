package unnamed;

/**
 * Controller of map 2, the cave: back to the forest on the left.
 */
public final class CaveMap extends WorldMap {

	public CaveMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 1:
			go(1, 3);
			break;
		default:
			break;
		}
	}
}
