package unnamed;

/**
 * Controller of map 201, the pirate ship: beach to the left; captain Jack (missions), Jesica (clothes) and Costary (salon).
 */
public final class ShipMap extends WorldMap {

	public ShipMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 1:
			go(100, 3);
			break;
		case 5:
			npc(9, request(Network.NPC_TALK));
			break;
		case 6:
			npc(15, shop(15));
			break;
		case 7:
			npc(16, shop(6));
			break;
		default:
			break;
		}
	}
}
