package unnamed;

/**
 * Controller of map 900, the school: back to the arena's bottom door.
 */
public final class SchoolMap extends WorldMap {

	public SchoolMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 2:
			go(300, 4);
			break;
		default:
			break;
		}
	}
}
