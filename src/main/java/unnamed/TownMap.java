package unnamed;

/**
 * Controller of map 3, the town: park below, beach to the right, card hall to the left; top-up (SMS and cards), beauty salon, accessories and the 8-3 NPC.
 */
public final class TownMap extends WorldMap {

	public TownMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 4:
			go(0, 2);
			break;
		case 3:
			go(100, 1);
			break;
		case 1:
			go(301, 3);
			break;
		case 5:
			// The clothes shop is on the ship (ShipMap); here the same NPC takes top-ups.
			npc(15, new Action() {
				public void perform() {
					GameScreen2.openSmsMenu(screen);
				}
			});
			break;
		case 6:
			npc(16, shop(6));
			break;
		case 7:
			npc(17, shop(4));
			break;
		case 8:
			npc(14, shop(14));
			break;
		default:
			break;
		}
	}
}
