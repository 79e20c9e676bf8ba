package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A notice box near the bottom of the screen. '|' starts a new line. A sticky box (waiting for
 * the server) cannot be closed by the user; an alert box has a red border. A timed box hides
 * itself: durations of 1000 and more are milliseconds, smaller ones tenths of a second.
 */
public class MessageBox {

    private final int screenWidth;
    private final int screenHeight;
    private String[] lines = new String[0];
    private boolean visible = false;
    private boolean sticky = false;
    private boolean alert = false;
    private long hideAt = 0;
    private int dots = 0;

    public MessageBox(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public final void show(String text, boolean sticky) {
        show(text, sticky, false);
    }

    public final void show(String text, boolean sticky, boolean alert) {
        this.lines = Fonts.TextFont.wrapText(text, screenWidth - 40);
        this.sticky = sticky;
        this.alert = alert;
        this.hideAt = 0;
        this.dots = 0;
        this.visible = true;
    }

    public final void show(String text, long duration, boolean sticky, boolean alert) {
        show(text, sticky, alert);
        hideAt = System.currentTimeMillis() + (duration >= 1000 ? duration : duration * 100);
    }

    public final void showTimed(String text, long duration, boolean sticky, boolean alert) {
        show(text, duration, sticky, alert);
    }

    public final void showMessage(String text, boolean sticky, boolean alert) {
        show(text, sticky, alert);
    }

    public final void showMessageTimed(String text, long duration, boolean sticky, boolean alert) {
        show(text, duration, sticky, alert);
    }

    public final void showText(String text, int duration, boolean sticky, boolean alert) {
        show(text, duration, sticky, alert);
    }

    public final void showTimedMessageOptions(String text, int duration, boolean sticky, boolean alert) {
        show(text, duration, sticky, alert);
    }

    /** Hides a timed box once its time is up, and animates the waiting dots of a sticky one. */
    public final void update() {
        if (!visible) {
            return;
        }
        dots = (dots + 1) % 12;
        if (hideAt != 0 && System.currentTimeMillis() >= hideAt) {
            hide();
        }
    }

    public final boolean isShowing() {
        return visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    /** True when the user may close the box: it is not waiting for the server. */
    public final boolean isClosable() {
        return !sticky;
    }

    public final void hide() {
        visible = false;
        hideAt = 0;
    }

    public final void close() {
        hide();
    }

    public final void release() {
        hide();
        lines = new String[0];
    }

    public final void destroy() {
        release();
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        int lh = Fonts.TextFont.lineHeight();
        int h = lines.length * lh + 16 + (sticky ? lh : 0);
        int w = screenWidth - 20;
        int bx = 10;
        int by = screenHeight - 30 - h;
        g.setColor(Display.colors[3]);
        g.fillRoundRect(bx, by, w, h, 16, 16);
        g.setColor(alert ? 0xD00000 : Display.colors[0]);
        g.drawRoundRect(bx, by, w, h, 16, 16);
        g.drawRoundRect(bx + 1, by + 1, w - 2, h - 2, 16, 16);
        int ty = by + 8;
        for (int i = 0; i < lines.length; i++) {
            Fonts.TextFont.drawString(g, lines[i], screenWidth / 2, ty, 1);
            ty += lh;
        }
        if (sticky) {
            String d = "";
            for (int i = 0; i < dots / 3 + 1; i++) {
                d += ".";
            }
            Fonts.TextFont.drawString(g, d, screenWidth / 2, ty, 1);
        }
    }
}
