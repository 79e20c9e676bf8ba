package unnamed;

/**
 * Controller of map 1, the forest: park to the left, the dungeon hall (map 4) above, the cave to the right, the pet seller and the pet race gate.
 */
public final class ForestMap extends WorldMap {

	public ForestMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 1:
			go(0, 3);
			break;
		case 2:
			go(4, 4);
			break;
		case 3:
			go(2, 1);
			break;
		case 5:
			npc(3, shop(11));
			break;
		case 6:
			if (screen.inPlay()) {
				openScreen(25).perform();
			}
			break;
		default:
			break;
		}
	}
}
