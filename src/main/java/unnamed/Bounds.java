/*
 * A screen rectangle in four public fields, with a point hit test.
 */
package unnamed;

/**
 * A rectangle on the screen.
 */
public abstract class Bounds {

    public int x;
    public int y;
    public int width;
    public int height;

    protected Bounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Edges at x and y count as inside; x + width and y + height do not.
     */
    public final boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
