package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The action menu beside the avatar: emotes and the player commands. Up and down move, fire
 * returns the code of the highlighted row (an emote id, or 1 friends, 2 own profile, 3 inbox,
 * 4 ranking, 50 chat, 51 friend request, 52 gift, 53 greet, 54 fight, 55 pet); other keys return -1.
 */
public final class ActionMenu {

    private static String[] labels = null;
    private static int[] codes = null;
    private static final int ROWS = 7;

    private int selected = 0;
    private int first = 0;

    /** Builds the shared row table once. */
    public static void init() {
        if (labels != null) {
            return;
        }
        labels = new String[] {"Chat riêng", "Kết bạn", "Tặng quà", "Chào hỏi", "Đánh nhau", "Thú cưng",
                "Hộp thư", "Bạn bè", "Xếp hạng", "Vui vẻ", "Buồn", "Tức giận", "Khóc", "Cười lớn", "Ngủ",
                "Yêu thích", "Ngạc nhiên", "Thông tin"};
        codes = new int[] {50, 51, 52, 53, 54, 55, 3, 1, 4, 5, 6, 7, 8, 9, 10, 11, 12, 2};
    }

    public static void release() {
        labels = null;
        codes = null;
    }

    public ActionMenu() {
    }

    public final int handleKey(int key) {
        if (labels == null) {
            init();
        }
        switch (key) {
            case 12:
                selected = selected > 0 ? selected - 1 : labels.length - 1;
                break;
            case 13:
                selected = selected < labels.length - 1 ? selected + 1 : 0;
                break;
            case 18:
                return codes[selected];
            default:
                return -1;
        }
        if (selected < first) {
            first = selected;
        } else if (selected >= first + ROWS) {
            first = selected - ROWS + 1;
        }
        return -1;
    }

    public final void close() {
        selected = 0;
        first = 0;
    }

    /** Draws the menu above and to the right of (px, py), kept on the screen. */
    public final void paint(Graphics g, int px, int py) {
        if (labels == null) {
            init();
        }
        int rh = Fonts.TextFont.getHeight() + 2;
        int w = 0;
        for (int i = 0; i < labels.length; i++) {
            w = Math.max(w, Fonts.TextFont.stringWidth(labels[i]));
        }
        w += 16;
        int h = ROWS * rh + 8;
        int x = Math.min(Math.max(px, 2), Display.width - w - 2);
        int y = Math.min(Math.max(py - h, 2), Display.height - 24 - h);
        g.setColor(Display.colors[3]);
        g.fillRoundRect(x, y, w, h, 10, 10);
        g.setColor(Display.colors[0]);
        g.drawRoundRect(x, y, w, h, 10, 10);
        for (int i = 0; i < ROWS && first + i < labels.length; i++) {
            int ry = y + 4 + i * rh;
            if (first + i == selected) {
                g.setColor(Display.colors[4]);
                g.fillRoundRect(x + 2, ry, w - 4, rh, 6, 6);
            }
            Fonts.TextFont.drawString(g, labels[first + i], x + 8, ry + 1, 0);
        }
    }
}
