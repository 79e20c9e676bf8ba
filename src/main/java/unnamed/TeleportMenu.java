/*
 * Lists the map's zones in a two-column box above the soft keys. Keys move a wrapping selection,
 * getSelected turns it into a zone index that can be chosen, and paint colours each zone by how
 * full it is.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The zone list of the current map: one row per zone with its player count. Zones that are
 * full (count at max) cannot be chosen. The current zone is marked.
 */
public final class TeleportMenu {

    private int[] counts;
    private final int max;
    private final int current;
    private final int bottom;
    private int selected;

    public TeleportMenu(int[] counts, int max, int current, int softKeyHeight) {
        this.counts = counts;
        this.max = max;
        this.current = current;
        this.bottom = Display.height - softKeyHeight;
        // An out-of-range current zone, such as -1, starts the selection at the first zone.
        this.selected = current >= 0 && current < counts.length ? current : 0;
    }

    public final void handleKey(int key) {
        if (counts == null || counts.length == 0) {
            return;
        }
        if (key == 12 || key == 14) {
            // Keys 12 and 14 step back and 13 and 15 step forward, wrapping at both ends: back
            // from 0 goes to the last zone.
            selected = selected > 0 ? selected - 1 : counts.length - 1;
        } else if (key == 13 || key == 15) {
            selected = selected < counts.length - 1 ? selected + 1 : 0;
        }
    }

    /** The chosen zone's index, or -1 when the list is empty or that zone is full. */
    public final int getSelected() {
        // Also -1 after destroy, and for an empty list, since selected 0 is not below length 0.
        if (counts == null || selected >= counts.length || counts[selected] >= max) {
            return -1;
        }
        return selected;
    }

    public final void paint(Graphics g) {
        if (counts == null) {
            return;
        }
        int rh = Fonts.TextFont.getHeight() + 4;
        int cols = 2;
        // Rows round up: 5 zones give 3 rows, so the box is 3 row heights for zones, plus one for
        // the title and 14 pixels of margin.
        int rows = (counts.length + cols - 1) / cols;
        int w = Display.width - 40;
        int h = rows * rh + 14 + rh;
        int x = 20;
        // The box sits 10 pixels above the soft-key bar, but never closer than 2 pixels to the
        // top.
        int y = Math.max(2, bottom - h - 10);
        g.setColor(Display.colors[3]);
        g.fillRoundRect(x, y, w, h, 12, 12);
        g.setColor(Display.colors[0]);
        g.drawRoundRect(x, y, w, h, 12, 12);
        Fonts.SmallFont.drawString(g, "Chọn khu vực", x + w / 2, y + 4, 1);
        int cw = (w - 12) / cols;
        for (int i = 0; i < counts.length; i++) {
            int cx = x + 6 + (i % cols) * cw;
            int cy = y + 8 + rh + (i / cols) * rh;
            if (i == selected) {
                g.setColor(Display.colors[4]);
                g.fillRoundRect(cx, cy, cw - 4, rh - 2, 6, 6);
            }
            // Red at max, orange from half full, green below: with max 40, 20 players is orange
            // and 19 is green.
            g.setColor(counts[i] >= max ? 0xFF0000 : counts[i] * 2 >= max ? 0xFA9100 : 0x64B818);
            g.fillRect(cx + 3, cy + (rh - 10) / 2, 8, 8);
            String s = "Khu " + (i + 1) + " (" + counts[i] + "/" + max + ")" + (i == current ? " *" : "");
            Fonts.TextFont.drawString(g, s, cx + 14, cy + 1, 0);
        }
    }

    public final void destroy() {
        counts = null;
    }
}
