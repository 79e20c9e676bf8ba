package unnamed;

/**
 * Controller of map 202, fishing room on the island: the resort below.
 */
public final class IslandMap extends WorldMap {

	public IslandMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 4:
			go(200, 2);
			break;
		default:
			break;
		}
	}
}
