package unnamed;

/**
 * Every world map: id padded to 4 digits, map file, floor image ("" draws the tiles in plain
 * colours), object image name (see GameState.resolveMapName; "" for none). The controller of each id is chosen in GameScreen2.
 */
public final class MapTable {
	public static final String[][] maps = {
		{ "0000", "/map/m0.dat", "", "" },
		{ "0001", "/map/m1.dat", "", "" },
		{ "0002", "/map/m2.dat", "", "" },
		{ "0003", "/map/m3.dat", "", "" },
		{ "0004", "/map/m4.dat", "", "" },
		{ "0100", "/map/m100.dat", "", "" },
		{ "0200", "/map/m200.dat", "", "" },
		{ "0201", "/map/m201.dat", "", "" },
		{ "0202", "/map/m202.dat", "", "" },
		{ "0203", "/map/m203.dat", "", "" },
		{ "0204", "/map/m204.dat", "", "" },
		{ "0300", "/map/m300.dat", "", "" },
		{ "0301", "/map/m301.dat", "", "" },
		{ "0500", "/map/m500.dat", "", "" },
		{ "0501", "/map/m501.dat", "", "" },
		{ "0700", "/map/m700.dat", "", "" },
		{ "0800", "/map/m800.dat", "", "" },
		{ "0900", "/map/m900.dat", "", "" }
	};

	/** The pet race track (LuckyCycleScreen): id, map file, tile sheet, sky image under /mapobj/. */
	public static final String[][] paths = {
		{ "0611", "/map/sinhthai.dat", "/mapobj/track.png", "sky.png" }
	};

	/** Where the bus is cut from /mapobj/objGame.png. */
	public static final InfoBox busFrame = new InfoBox(0, 0, 128, 64);

	private MapTable() {
	}

	/** The map file of map id, or null for an unknown id. */
	static String fileOf(int id) {
		for (int i = 0; i < maps.length; i++) {
			if (Integer.parseInt(maps[i][0]) == id) {
				return maps[i][1];
			}
		}
		return null;
	}
}
