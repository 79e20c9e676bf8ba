package unnamed;

/**
 * Screen metrics and the shared widget palette, set once by the login screen.
 */
public final class Display {

    public static int width = 240;
    public static int height = 320;
    public static int centerX = 120;
    public static int centerY = 160;
    /** Top-left corner of a default 200 x 171 list panel, centred. */
    public static int panelX = 20;
    public static int panelY = 74;

    /**
     * Widget colours: 0 border, 1 text, 2 inner fill, 3 outer fill, 4 highlight bar, 5 title bar.
     */
    public static int[] colors = {0x7A3B0C, 0x000000, 0xFFF4E0, 0xF6C27A, 0xFA9100, 0xCD6712};
    /** The same roles for the map select screen. */
    public static int[] palette = {0x1F4E79, 0x000000, 0xEAF4FF, 0x8CC4F0, 0x3D8FD1, 0x2D6DA8};

    /** Strings id of the settings title. */
    public static int settingsTitle = 7;
    public static String[] optionLabels = {"Hiện tên", "Hiện đường đi"};
    public static String[][] optionValues = {{"Tắt", "Bật"}, {"Tắt", "Bật"}};

    public static void init(int w, int h) {
        width = w;
        height = h;
        centerX = w >> 1;
        centerY = h >> 1;
        panelX = (w - 200) >> 1;
        panelY = (h - 171) >> 1;
    }
}
