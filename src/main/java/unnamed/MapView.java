package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map and the camera over it. The map file is plain text, one entry per line ("//" starts a
 * comment):
 * <pre>
 * size 40 14          columns and rows of 24 px tiles
 * ground 320          y of the road the bus stops on (default: the map's bottom)
 * row ....####....    one line per tile row; '#' blocks, any other character is floor
 * exit x y w h        an exit area; the first one is exit 0 (the bus stop)
 * chair x y w h       a seat area
 * portal x y          an arrival point; the first one is portal 0 (where the bus drops the player)
 * npc id x y          an NPC standing at x, y (image /NPC/id.png)
 * label x y           where the map writes its host label (map 501)
 * counter x y         anchor of the counter bubble
 * </pre>
 * MapView reads size, ground and rows; GameState reads the rest. Screen position = map position
 * + offset, so the offsets are 0 or negative.
 */
public final class MapView {
	private static final int STEP = 4;
	private static final int FEET = 8;

	public int tileWidth = 24;
	public int tileHeight = 24;
	public int mapWidth;
	public int mapHeight;
	public int groundY;
	public boolean autoScroll;
	/** Set: scrollTo glides the camera there at the set speed; clear: it jumps. */
	public boolean followPlayer;

	private int cols;
	private int rows;
	private boolean[] blocked;
	private Image tiles;
	private Image objects;
	private int offsetX;
	private int offsetY;
	private int viewX;
	private int viewY;
	private int viewWidth = 240;
	private int viewHeight = 320;
	private boolean scrolling = true;
	private boolean loop;
	private int scrollSpeedX = STEP;
	private int scrollSpeedY = STEP;
	private int glideSpeed = STEP;
	private int targetX;
	private int targetY;
	private boolean gliding;

	/**
	 * file is the map file, tileImage the floor image repeated over the map, objectImage ("" for
	 * none) drawn once over it at the map's top-left corner.
	 */
	public MapView(String file, String tileImage, String objectImage) {
		Vector lines = readLines(file);
		Vector rowLines = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			if (line.startsWith("size ")) {
				int[] n = numbers(line);
				cols = n[0];
				rows = n[1];
			} else if (line.startsWith("ground ")) {
				groundY = numbers(line)[0];
			} else if (line.startsWith("row ")) {
				rowLines.addElement(line.substring(4));
			}
		}
		if (cols <= 0 || rows <= 0) {
			Log.write("MAP " + file + ": no size, using one screen");
			cols = 10;
			rows = 14;
		}
		blocked = new boolean[cols * rows];
		for (int r = 0; r < rows && r < rowLines.size(); r++) {
			String row = (String) rowLines.elementAt(r);
			for (int c = 0; c < cols && c < row.length(); c++) {
				blocked[r * cols + c] = row.charAt(c) == '#';
			}
		}
		mapWidth = cols * tileWidth;
		mapHeight = rows * tileHeight;
		if (groundY <= 0) {
			groundY = mapHeight;
		}
		tiles = loadImage(tileImage);
		objects = loadImage(objectImage);
	}

	private static Image loadImage(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			Log.write("MAP image missing: " + path);
			return null;
		}
	}

	/** The lines of a text resource, trimmed, without empty lines and comments. */
	static Vector readLines(String path) {
		Vector lines = new Vector();
		InputStream in = null;
		try {
			in = MapView.class.getResourceAsStream(path);
			if (in == null) {
				return lines;
			}
			StringBuffer sb = new StringBuffer();
			int ch;
			while (true) {
				ch = in.read();
				if (ch == '\n' || ch == -1) {
					String line = sb.toString();
					int cut = line.indexOf("//");
					if (cut >= 0) {
						line = line.substring(0, cut);
					}
					line = line.trim();
					if (line.length() > 0) {
						lines.addElement(line);
					}
					sb.setLength(0);
					if (ch == -1) {
						break;
					}
				} else if (ch != '\r') {
					sb.append((char) ch);
				}
			}
		} catch (Exception e) {
			Log.write("MAP file " + path + ": " + e.toString());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		return lines;
	}

	/** The whole numbers after the keyword of a line, e.g. "exit 1 2 3 4" gives {1,2,3,4}. */
	static int[] numbers(String line) {
		Vector v = new Vector();
		int i = line.indexOf(' ');
		int len = line.length();
		while (i >= 0 && i < len) {
			while (i < len && line.charAt(i) == ' ') {
				i++;
			}
			int start = i;
			while (i < len && line.charAt(i) != ' ') {
				i++;
			}
			if (i > start) {
				v.addElement(new Integer(Integer.parseInt(line.substring(start, i))));
			}
		}
		int[] n = new int[v.size()];
		for (int k = 0; k < n.length; k++) {
			n[k] = ((Integer) v.elementAt(k)).intValue();
		}
		return n;
	}

	// ---- camera

	/** The view covers w x h screen pixels from (x, y); the caller's own origin is ignored. */
	public void setViewport(int x, int y, int originX, int originY, int w, int h) {
		viewX = x;
		viewY = y;
		viewWidth = w;
		viewHeight = h;
		clamp();
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	public void setScrollSpeedX(int speed) {
		scrollSpeedX = speed;
	}

	public void setScrollSpeedY(int speed) {
		scrollSpeedY = speed;
	}

	/** Glide speed for scrollTo, px per update. */
	public void setSpeed(int speed) {
		glideSpeed = speed;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public void setAnimated(boolean animated) {
		autoScroll = animated;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	private int minOffsetX() {
		return mapWidth > viewWidth ? viewWidth - mapWidth : (viewWidth - mapWidth) >> 1;
	}

	private int minOffsetY() {
		return mapHeight > viewHeight ? viewHeight - mapHeight : (viewHeight - mapHeight) >> 1;
	}

	private void clamp() {
		int min = minOffsetX();
		if (mapWidth <= viewWidth || offsetX < min) {
			offsetX = min;
		} else if (offsetX > 0) {
			offsetX = 0;
		}
		min = minOffsetY();
		if (mapHeight <= viewHeight || offsetY < min) {
			offsetY = min;
		} else if (offsetY > 0) {
			offsetY = 0;
		}
	}

	public boolean atLeft() {
		return offsetX >= 0 || mapWidth <= viewWidth;
	}

	public boolean atRight() {
		return offsetX <= minOffsetX();
	}

	public boolean atTop() {
		return offsetY >= 0 || mapHeight <= viewHeight;
	}

	public boolean atBottom() {
		return offsetY <= minOffsetY();
	}

	/** Puts map point x, y in the middle of the view, as far as the map edges allow. */
	public void centerOn(int x, int y) {
		offsetX = (viewWidth >> 1) - x;
		offsetY = (viewHeight >> 1) - y;
		gliding = false;
		clamp();
	}

	/** The start view of a map: its bottom-left corner, where the bus stop is. */
	public void reset() {
		offsetX = 0;
		offsetY = minOffsetY();
		gliding = false;
		clamp();
	}

	/** Brings map point x, y to the middle of the view: gliding with followPlayer, else at once. */
	public void scrollTo(int x, int y) {
		if (!followPlayer || autoScroll) {
			centerOn(x, y);
			return;
		}
		targetX = (viewWidth >> 1) - x;
		targetY = (viewHeight >> 1) - y;
		gliding = true;
	}

	public void scrollLeft() {
		if (scrolling) {
			offsetX += scrollSpeedX;
			clamp();
		}
	}

	public void scrollRight() {
		if (scrolling) {
			offsetX -= scrollSpeedX;
			clamp();
		}
	}

	public void scrollUp() {
		if (scrolling) {
			offsetY += scrollSpeedY;
			clamp();
		}
	}

	public void scrollDown() {
		if (scrolling) {
			offsetY -= scrollSpeedY;
			clamp();
		}
	}

	private static int approach(int value, int target, int speed) {
		if (value < target) {
			return value + speed > target ? target : value + speed;
		}
		return value - speed < target ? target : value - speed;
	}

	public void update() {
		if (autoScroll) {
			offsetX--;
			if (offsetX < minOffsetX()) {
				offsetX = loop ? 0 : minOffsetX();
			}
			return;
		}
		if (gliding) {
			int x = offsetX;
			int y = offsetY;
			offsetX = approach(offsetX, targetX, glideSpeed);
			offsetY = approach(offsetY, targetY, glideSpeed);
			clamp();
			if (offsetX == x && offsetY == y) {
				gliding = false;
			}
		}
	}

	// ---- collision: each probe says whether a step of the feet (the bottom 8 px of the box) is blocked

	/** True when tile column c, row r is blocked or off the map. */
	private boolean blockedTile(int c, int r) {
		if (c < 0 || r < 0 || c >= cols || r >= rows) {
			return true;
		}
		return blocked[r * cols + c];
	}

	private boolean blockedRect(int x, int y, int w, int h) {
		if (x < 0 || y < 0 || x + w > mapWidth || y + h > mapHeight) {
			return true;
		}
		int c1 = (x + w - 1) / tileWidth;
		int r1 = (y + h - 1) / tileHeight;
		for (int r = y / tileHeight; r <= r1; r++) {
			for (int c = x / tileWidth; c <= c1; c++) {
				if (blockedTile(c, r)) {
					return true;
				}
			}
		}
		return false;
	}

	/** True when a step left is blocked for a 22 px wide box h tall at x, y. */
	public boolean isBlockedLeft(int x, int y, int h) {
		return blockedRect(x - STEP + 2, y + h - FEET, 18, FEET);
	}

	/** True when a step right is blocked. */
	public boolean isBlockedRight(int x, int y, int w, int h) {
		return blockedRect(x + STEP + 2, y + h - FEET, w - 4, FEET);
	}

	/** True when a step up is blocked. */
	public boolean isBlockedTop(int x, int y, int w, int h) {
		return blockedRect(x + 2, y + h - FEET - STEP, w - 4, FEET);
	}

	/** True when a step down is blocked. */
	public boolean isBlockedBottom(int x, int y, int w, int h) {
		return blockedRect(x + 2, y + h - FEET + STEP, w - 4, FEET);
	}

	// ---- drawing

	/**
	 * The floor image is repeated over the map at its own size (a 24 px tile fills every tile, a
	 * picture of the whole map is drawn once). Without it the tiles are drawn in two colours:
	 * floor and blocked.
	 */
	public void paint(Graphics g) {
		g.setClip(viewX, viewY, viewWidth, viewHeight);
		int left = viewX + offsetX;
		int top = viewY + offsetY;
		if (tiles != null) {
			int w = tiles.getWidth();
			int h = tiles.getHeight();
			int x0 = left + ((viewX - left) / w) * w;
			int y0 = top + ((viewY - top) / h) * h;
			for (int y = y0; y < viewY + viewHeight && y < top + mapHeight; y += h) {
				for (int x = x0; x < viewX + viewWidth && x < left + mapWidth; x += w) {
					g.drawImage(tiles, x, y, Graphics.TOP | Graphics.LEFT);
				}
			}
		} else {
			int c0 = (viewX - left) / tileWidth;
			int r0 = (viewY - top) / tileHeight;
			if (c0 < 0) {
				c0 = 0;
			}
			if (r0 < 0) {
				r0 = 0;
			}
			for (int r = r0; r < rows && top + r * tileHeight < viewY + viewHeight; r++) {
				for (int c = c0; c < cols && left + c * tileWidth < viewX + viewWidth; c++) {
					g.setColor(blocked[r * cols + c] ? 0x4A5A3A : 0x8CC06A);
					g.fillRect(left + c * tileWidth, top + r * tileHeight, tileWidth, tileHeight);
				}
			}
		}
		if (objects != null) {
			g.drawImage(objects, left, top, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, viewX + viewWidth, viewY + viewHeight);
	}

	public void release() {
		tiles = null;
		objects = null;
		blocked = null;
	}
}
