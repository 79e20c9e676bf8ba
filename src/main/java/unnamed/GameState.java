package unnamed;

import java.util.Calendar;
import java.util.Vector;

/**
 * The current map: its id, files, exits, chairs, portals and NPCs (read by loadMap from the map
 * file, see MapView), and the position saved for the next GameScreen2 entry.
 */
public final class GameState {
	public static int mapId;
	/** Set: the next GameScreen2 starts at savedX, savedY on mapName (no bus arrival). */
	public static boolean hasSavedPosition;
	public static String mapName;
	public static String mapTiles;
	public static String mapObjects;
	public static int savedX;
	public static int savedY;
	public static boolean fixedCamera;
	public static NpcManager npcManager;
	public static PetTarget counterAnchor;
	public static PetTarget farmLabel;
	public static String defaultPlayerName = "Khách";
	/** The area last entered from the map select screen (-1: none yet), and its map id. */
	public static int lastArea = -1;
	public static int pendingArea = -1;

	/** Exit and chair areas of the loaded map: {x, y, w, h}. */
	static int[][] exits = new int[0][];
	static int[][] chairs = new int[0][];
	private static PetTarget[] portals = new PetTarget[0];
	private static int loadedMap = -1;

	private GameState() {
	}

	/** Reads the file of map id (its MapTable row); the NPCs of the file get a new NpcManager. */
	public static void loadMap(int id) {
		Vector exitList = new Vector();
		Vector chairList = new Vector();
		Vector portalList = new Vector();
		Vector npcList = new Vector();
		counterAnchor = null;
		farmLabel = null;
		String file = MapTable.fileOf(id);
		Vector lines = file == null ? new Vector() : MapView.readLines(file);
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			if (line.startsWith("exit ")) {
				exitList.addElement(MapView.numbers(line));
			} else if (line.startsWith("chair ")) {
				chairList.addElement(MapView.numbers(line));
			} else if (line.startsWith("portal ")) {
				int[] n = MapView.numbers(line);
				portalList.addElement(new PetTarget(n[0], n[1]));
			} else if (line.startsWith("npc ")) {
				npcList.addElement(MapView.numbers(line));
			} else if (line.startsWith("label ")) {
				int[] n = MapView.numbers(line);
				farmLabel = new PetTarget(n[0], n[1]);
			} else if (line.startsWith("counter ")) {
				int[] n = MapView.numbers(line);
				counterAnchor = new PetTarget(n[0], n[1]);
			}
		}
		exits = new int[exitList.size()][];
		exitList.copyInto(exits);
		chairs = new int[chairList.size()][];
		chairList.copyInto(chairs);
		portals = new PetTarget[portalList.size()];
		portalList.copyInto(portals);
		int[][] npcs = new int[npcList.size()][];
		npcList.copyInto(npcs);
		npcManager = new NpcManager(npcs, npcs.length);
		if (farmLabel == null) {
			farmLabel = new PetTarget(0, 0);
		}
		loadedMap = id;
	}

	/** Loads map id unless it is the one loaded. */
	static void ensureLoaded(int id) {
		if (loadedMap != id || npcManager == null) {
			loadMap(id);
		}
	}

	/** The next GameScreen2 starts on map id at x, y. */
	static void savePosition(int id, int x, int y) {
		for (int i = 0; i < MapTable.maps.length; i++) {
			if (Integer.parseInt(MapTable.maps[i][0]) == id) {
				mapId = id;
				mapName = MapTable.maps[i][1];
				mapTiles = MapTable.maps[i][2];
				mapObjects = resolveMapName(MapTable.maps[i][3]);
				savedX = x;
				savedY = y;
				hasSavedPosition = true;
				return;
			}
		}
	}

	/** Arrival point i of the loaded map; an unknown index gives portal 0. */
	public static PetTarget portal(int i) {
		if (i >= 0 && i < portals.length) {
			return portals[i];
		}
		if (portals.length > 0) {
			return portals[0];
		}
		return new PetTarget(120, 240);
	}

	/** The object image of a map from its MapTable name: "" for none. */
	public static String resolveMapName(String name) {
		if (name == null || name.length() == 0) {
			return "";
		}
		return "/mapobj/" + name + ".png";
	}

	/** A file under /mapobj/, the large variant on large screens. */
	public static String resolvePath(String file) {
		return (isHighRes() ? "/mapobj/hd/" : "/mapobj/") + file;
	}

	public static boolean isHighRes() {
		return Core.Screen.width > 240;
	}

	public static String currentHour() {
		return "" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/** Start of a visit: the player is not seated and not walking to anyone. */
	public static void prepare() {
		GameScreen2.sittingOnChair = false;
		GameScreen2.moveToTarget = false;
	}

	/** End of a visit: the NPCs go with the screen; the next visit reads the map again. */
	public static void release() {
		npcManager = null;
		loadedMap = -1;
	}
}
