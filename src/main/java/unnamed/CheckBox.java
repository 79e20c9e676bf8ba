/*
 * A labelled tick box: handleKey flips checked on key 18, and paint draws a 12 px white square, an
 * extra outer frame when focused, a tick when checked and the label 18 px to the right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A box with a label that fire ticks and unticks.
 */
public final class CheckBox {

    private final String label;
    private final int x;
    private final int y;
    private final int color;
    public int height = 16;
    public boolean checked;
    public boolean focused = false;

    public CheckBox(String label, int x, int y, int color, boolean checked) {
        this.label = label;
        this.x = x;
        this.y = y;
        this.color = color;
        this.checked = checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final void handleKey(int key) {
        // Every other key is ignored, so a caller can pass any key through.
        if (key == 18) {
            checked = !checked;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y + 2, 12, 12);
        // Focus replaces the given colour with dark red for both the box frame and the tick.
        g.setColor(focused ? 0xAA000A : color);
        g.drawRect(x, y + 2, 12, 12);
        if (focused) {
            g.drawRect(x - 1, y + 1, 14, 14);
        }
        if (checked) {
            // The second pair of strokes sits one pixel higher, which makes the tick two pixels
            // thick.
            g.drawLine(x + 2, y + 8, x + 5, y + 11);
            g.drawLine(x + 5, y + 11, x + 10, y + 4);
            g.drawLine(x + 2, y + 7, x + 5, y + 10);
            g.drawLine(x + 5, y + 10, x + 10, y + 3);
        }
        Fonts.TextFont.drawString(g, label, x + 18, y + 1, 0);
    }
}
