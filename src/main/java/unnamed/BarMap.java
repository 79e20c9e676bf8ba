package unnamed;

/**
 * Controller of map 204, fishing room in the bar: the resort to the right.
 */
public final class BarMap extends WorldMap {

	public BarMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 3:
			go(200, 1);
			break;
		default:
			break;
		}
	}
}
