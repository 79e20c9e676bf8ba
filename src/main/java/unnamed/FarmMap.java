package unnamed;

/**
 * Controller of map 501, the farm: back to the house below.
 */
public final class FarmMap extends WorldMap {

	public FarmMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 4:
			go(500, 2);
			break;
		default:
			break;
		}
	}
}
