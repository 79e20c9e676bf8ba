package unnamed;

/**
 * Controller of map 700, the battle ground: back to the arena, below its top door (portal 7).
 */
public final class BattleMap extends WorldMap {

	public BattleMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 1:
			go(300, 7);
			break;
		default:
			break;
		}
	}
}
