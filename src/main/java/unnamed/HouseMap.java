package unnamed;

/**
 * Controller of map 500, the house (area 5): the farm above, reached by the farm bus.
 */
public final class HouseMap extends WorldMap {

	public HouseMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 2:
			if (screen.inPlay()) {
				screen.enterBus();
			}
			break;
		default:
			break;
		}
	}
}
