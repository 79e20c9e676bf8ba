package unnamed;

/**
 * Something placed on a map: a box of width x height whose top-left corner is at x, y (map
 * pixels). facing is 0 for right, 1 for left.
 */
public abstract class MapObject {
	public int x;
	public int y;
	public int width;
	public int height;
	public int facing;

	public MapObject(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}
}
