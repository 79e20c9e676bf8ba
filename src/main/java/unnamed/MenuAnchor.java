package unnamed;

/**
 * Where the selected row of the last drawn pop-up menu is (its right end), so that a submenu
 * can open beside it.
 */
public final class MenuAnchor {

    public static int x = 120;
    public static int y = 160;
}
