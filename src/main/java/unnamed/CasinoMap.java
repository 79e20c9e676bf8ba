package unnamed;

/**
 * Controller of map 203, fishing room by the casino: the resort to the left.
 */
public final class CasinoMap extends WorldMap {

	public CasinoMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 1:
			go(200, 3);
			break;
		default:
			break;
		}
	}
}
