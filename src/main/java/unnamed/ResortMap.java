package unnamed;

/**
 * Controller of map 200, the resort (area 2): fishing rooms above (202), right (203) and left (204); fishing items and the fish buyer.
 */
public final class ResortMap extends WorldMap {

	public ResortMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 2:
			go(202, 4);
			break;
		case 3:
			go(203, 1);
			break;
		case 1:
			go(204, 3);
			break;
		case 5:
			npc(4, shop(3));
			break;
		case 6:
			npc(13, request(Network.SELL_FISH));
			break;
		default:
			break;
		}
	}
}
