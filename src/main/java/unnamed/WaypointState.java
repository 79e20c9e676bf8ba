package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The marked areas of a map. On a world map (WaypointState(mapId)) these are the exits and the
 * chairs of the map file; with showWay on, the exits are outlined. On the area map
 * (WaypointState()) they are the area markers added with addArea.
 */
public final class WaypointState {
	/** 1: draw the exits (the way out); 0: hide them. */
	public int showWay = 1;
	private int[][] exits;
	private int[][] chairs;
	private Vector areas;
	private int blink;

	public WaypointState(int mapId) {
		GameState.ensureLoaded(mapId);
		exits = GameState.exits;
		chairs = GameState.chairs;
	}

	public WaypointState() {
		exits = new int[0][];
		chairs = new int[0][];
		areas = new Vector();
	}

	/** Area marker number id at x, y with a label. */
	public void addArea(int id, int x, int y, String label) {
		areas.addElement(new Object[] { new Integer(id), new int[] { x, y }, label });
	}

	private static int find(int[][] list, int x, int y, int w, int h) {
		for (int i = 0; i < list.length; i++) {
			int[] a = list[i];
			if (a.length >= 4 && a[2] > 0 && x < a[0] + a[2] && x + w > a[0] && y + h > a[1] && y + h - 8 < a[1] + a[3]) {
				return i;
			}
		}
		return -1;
	}

	/** The chair whose area the feet of the box x, y, w, h touch, or -1. */
	public int findChair(int x, int y, int w, int h) {
		return find(chairs, x, y, w, h);
	}

	/** The exit whose area the feet of the box touch, or -1. */
	public int findExit(int x, int y, int w, int h) {
		return find(exits, x, y, w, h);
	}

	/** Any marked area (chair) the feet touch, or -1: used to seat other players. */
	public int findAt(int x, int y, int w, int h) {
		return find(chairs, x, y, w, h);
	}

	/** Exits are drawn under the avatars: a blinking outline while showWay is on. */
	public void paintBack(Graphics g, int offsetX, int offsetY) {
		blink = (blink + 1) & 15;
		if (showWay <= 0) {
			return;
		}
		g.setColor(blink < 8 ? 0xFFFF00 : 0xFF8000);
		for (int i = 0; i < exits.length; i++) {
			int[] a = exits[i];
			if (a.length >= 4 && a[2] > 0) {
				g.drawRect(a[0] + offsetX, a[1] + offsetY, a[2] - 1, a[3] - 1);
			}
		}
	}

	/** Chairs are drawn over the avatars' feet line: a seat back behind the sitter. */
	public void paintFront(Graphics g, int offsetX, int offsetY) {
		g.setColor(0x8B5A2B);
		for (int i = 0; i < chairs.length; i++) {
			int[] a = chairs[i];
			if (a.length >= 4) {
				g.fillRect(a[0] + offsetX, a[1] + a[3] + offsetY - 3, a[2], 3);
			}
		}
	}

	/** The area markers with their labels. */
	public void paint(Graphics g, int offsetX, int offsetY) {
		for (int i = 0; i < areas.size(); i++) {
			Object[] a = (Object[]) areas.elementAt(i);
			int[] p = (int[]) a[1];
			g.setColor(0xD02020);
			g.fillArc(p[0] + offsetX - 4, p[1] + offsetY - 4, 8, 8, 0, 360);
			String label = (String) a[2];
			if (label != null && label.length() > 0) {
				g.setColor(0);
				g.drawString(label, p[0] + offsetX, p[1] + offsetY + 6, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	public void release() {
		exits = new int[0][];
		chairs = new int[0][];
		if (areas != null) {
			areas.removeAllElements();
		}
	}
}
