package unnamed;

/**
 * The pop-up that currently covers the screen, or null.
 */
public final class Popup {

    public static Object active = null;
}
