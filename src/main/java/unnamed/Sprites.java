package unnamed;

/**
 * Sizes of the shared decorations the screens lay out around.
 */
public final class Sprites {

    /** The title banner that scrolls across the login screen. */
    public static final InfoBox banner = new InfoBox(0, 0, 176, 20);
}
