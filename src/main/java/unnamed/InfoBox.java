package unnamed;

/**
 * A fixed region of the screen or of an image (a dialog box, a frame cut from a sheet).
 */
public final class InfoBox extends Bounds {

    public InfoBox(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
