package unnamed;

/**
 * Shared behaviour of the map controllers. Exit numbers follow the map files: 1 left door, 2 top
 * door, 3 right door, 4 bottom door (each arrives at the portal with the same number on the
 * next map, beside its door); 5 and up are NPCs and other spots.
 */
abstract class WorldMap implements MapController {
	/** Kinds of NpcAction. */
	static final int SHOP = 0;
	static final int SCREEN = 1;
	static final int PANEL = 2;
	static final int REQUEST = 3;

	protected final GameScreen2 screen;

	WorldMap(GameScreen2 screen) {
		this.screen = screen;
	}

	/** Leaves through a door: map mapId at portal, through the loading screen. */
	protected final void go(int mapId, int portal) {
		screen.enterMap(mapId, portal);
		GameScreen2.beginLoading();
		GameScreen2.relayAction(screen, (short) 22);
	}

	/**
	 * Opens the menu of NPC type (introduction and action) when the player is free; the player
	 * steps off the spot, so that the menu does not open again once it is closed.
	 */
	protected final void npc(int type, Action action) {
		if (screen.inPlay()) {
			screen.openNpcInfo(type, action);
			for (int i = 0; i < 4; i++) {
				GameScreen2.player.moveDown();
			}
		}
	}

	protected final Action shop(int shopId) {
		return new NpcAction(screen, SHOP, shopId, null);
	}

	protected final Action openScreen(int screenId) {
		return new NpcAction(screen, SCREEN, screenId, null);
	}

	/** A side panel with two entries: the first sends sendQuest, the second sendQuestDone. */
	protected final Action panel(String title, String first, String second) {
		return new NpcAction(screen, PANEL, 0, new String[] { title, first, second });
	}

	/** A request answered by a popup: Network.NPC_TALK (the pirate's dialog, -126) or SELL_FISH (-435). */
	protected final Action request(int code) {
		return new NpcAction(screen, REQUEST, code, null);
	}

	/** What an NPC's action item does. */
	static final class NpcAction implements Action {
		private final GameScreen2 screen;
		private final int kind;
		private final int value;
		private final String[] texts;

		NpcAction(GameScreen2 screen, int kind, int value, String[] texts) {
			this.screen = screen;
			this.kind = kind;
			this.value = value;
			this.texts = texts;
		}

		public void perform() {
			if (kind == SHOP) {
				GameScreen2.getShopItem(screen, value);
			} else if (kind == SCREEN) {
				// Back from that screen, the player comes back here, a step below this spot.
				GameState.savePosition(screen.mapId, GameScreen2.player.getX(), GameScreen2.player.getY() + 12);
				GameScreen2.relayAction(screen, (short) value);
			} else if (kind == REQUEST) {
				Network.newPacket();
				if (value == Network.NPC_TALK) {
					Network.sendNpcTalk();
				} else {
					Network.sendSellFish();
				}
			} else {
				OptionListPanel p = new OptionListPanel();
				p.addItem(0, texts[0], texts[1], 0);
				p.addItem(0, texts[0], texts[2], 1);
				GameScreen2.setSidePanel(screen, p);
				screen.setScreen(20);
				screen.setAction(25);
			}
		}
	}
}
