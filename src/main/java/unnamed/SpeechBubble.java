package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A small bubble on the map with a short text, its tail pointing at (x, y). It bobs up and down
 * one pixel. Map coordinates: paint gets the camera offset.
 */
public final class SpeechBubble {

    public int x;
    public int y;
    private String text;
    private final int tail;
    private final int minWidth;
    private int frame = 0;

    /** tail 1 points down at (x, y), 0 has no tail. */
    public SpeechBubble(String text, int x, int y, int tail, int minWidth) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.tail = tail;
        this.minWidth = minWidth;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    public final void update() {
        frame = (frame + 1) % 20;
    }

    public final void paint(Graphics g, int offX, int offY) {
        int w = Math.max(minWidth, Fonts.TextFont.stringWidth(text) + 10);
        int h = Fonts.TextFont.getHeight() + 6;
        int bx = x + offX - w / 2;
        int by = y + offY - h - 6 - (frame < 10 ? 0 : 1);
        g.setColor(0xFFFFFF);
        g.fillRoundRect(bx, by, w, h, 10, 10);
        if (tail == 1) {
            g.fillTriangle(x + offX - 4, by + h - 1, x + offX + 4, by + h - 1, x + offX, by + h + 5);
        }
        g.setColor(0x000000);
        g.drawRoundRect(bx, by, w, h, 10, 10);
        Fonts.TextFont.drawString(g, text, x + offX, by + 3, 1);
    }
}
