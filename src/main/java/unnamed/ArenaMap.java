package unnamed;

/**
 * Controller of map 300, the arena (area 3): the card hall on the left, the battle ground above
 * (entered through OwnerAction), the boat on the right and the school below; the lucky wheel,
 * the arena shop (SendAction buys the arena ticket) and the arena keeper (ResetAction).
 */
public final class ArenaMap extends WorldMap {
	/** The map the top door leads to, and the item the arena shop sells. */
	private static final int BATTLE_MAP = 700;
	private static final int TICKET_ITEM = 300;

	public ArenaMap(GameScreen2 screen) {
		super(screen);
	}

	static int getMapId(ArenaMap arena) {
		return BATTLE_MAP;
	}

	static int getSelectedItem(ArenaMap arena) {
		return TICKET_ITEM;
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 1:
			go(301, 3);
			break;
		case 2:
			new OwnerAction(this).perform();
			break;
		case 3:
			go(800, 1);
			break;
		case 4:
			go(900, 2);
			break;
		case 5:
			npc(10, openScreen(24));
			break;
		case 6:
			npc(17, new SendAction(this));
			break;
		case 7:
			npc(9, new ResetAction(this));
			break;
		default:
			break;
		}
	}
}
