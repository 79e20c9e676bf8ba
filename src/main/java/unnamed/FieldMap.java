package unnamed;

/**
 * Controller of map 0, the park (area 0): forest to the right, town above, the lottery girl and the food truck.
 */
public final class FieldMap extends WorldMap {

	public FieldMap(GameScreen2 screen) {
		super(screen);
	}

	public void onExit(int exitIndex) {
		switch (exitIndex) {
		case 3:
			go(1, 1);
			break;
		case 2:
			go(3, 4);
			break;
		case 5:
			npc(1, panel("Vé số", "Mua vé số", "Xem kết quả"));
			break;
		case 6:
			npc(50, shop(50));
			break;
		default:
			break;
		}
	}
}
