package unnamed;

/**
 * Controller of map 100, the beach: town to the left, the pirate ship to the right, the food truck.
 */
public final class BeachMap extends WorldMap {

	public BeachMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 1:
			go(3, 3);
			break;
		case 3:
			go(201, 1);
			break;
		case 5:
			npc(50, shop(50));
			break;
		default:
			break;
		}
	}
}
