package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A framed list of rows: inbox messages (id, sender, text, value, type) or quests grouped under
 * a title. Up and down move the selection; the selected row is shown in full. ChatPanel reuses
 * the frame, geometry and the paint order (paintContents, then paintBubbles).
 */
public class MessageList {

    /** Type of the rows that are only information: they are never answered or deleted remotely. */
    public static final int TYPE_INFO = 2;

    public int x;
    public int y;
    public int width;
    public int height;
    public int padding = 5;
    public int headerHeight;
    public int bottomPadding = 5;
    public int[] colors = Display.colors;
    /** Chat tabs (ChatPanel); labels holds their names. */
    public Vector entries = new Vector();
    public Vector labels = new Vector();
    public boolean browsing = true;
    public int selectedIndex = 0;
    public int lineStart = 0;
    public int visibleLineCount = 0;
    /** The rows of this list. */
    public Vector items = new Vector();

    private static final class Row {
        int id;
        int value;
        int type;
        int group = -1;
        int amount;
        String title;
        String text;
    }

    public MessageList() {
        x = 0;
        y = 40;
        width = Display.width;
        height = Display.height - y - 22;
        headerHeight = Fonts.TextFont.getHeight() + 4;
    }

    /** Adds a message row. type 0 can be answered with text, 1 accepted, 2 is information. */
    public final void addMessage(int id, String title, String text, int value, int type) {
        Row r = new Row();
        r.id = id;
        r.title = title;
        r.text = text;
        r.value = value;
        r.type = type;
        items.addElement(r);
        refresh();
    }

    /** Adds a quest row under a group; a group's title is shown once, above its first quest. */
    public final void addQuest(int group, String groupTitle, int limit, String name, int questId, int amount) {
        Row r = new Row();
        r.group = group;
        r.title = groupTitle;
        r.text = name;
        r.id = questId;
        r.value = limit;
        r.amount = amount;
        items.addElement(r);
        refresh();
    }

    public final int getCount() {
        return items.size();
    }

    private Row selected() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }
        return (Row) items.elementAt(selectedIndex);
    }

    public final int getSelectedId() {
        Row r = selected();
        return r == null ? -1 : r.id;
    }

    public final int getSelectedType() {
        Row r = selected();
        return r == null ? -1 : r.type;
    }

    public final int getSelectedValue() {
        Row r = selected();
        return r == null ? -1 : r.value;
    }

    public final int getSelectedQuest() {
        Row r = selected();
        return r == null || r.group < 0 ? 0 : r.id;
    }

    /** The ids that the "accept" option sends: the selected row, unless it is information. */
    public final int[] getAcceptIds() {
        Row r = selected();
        if (r == null || r.type == TYPE_INFO) {
            return new int[0];
        }
        return new int[] {r.id};
    }

    /** Every id that the server keeps (information rows are local). */
    public final int[] getAllIds() {
        int n = 0;
        for (int i = 0; i < items.size(); i++) {
            if (((Row) items.elementAt(i)).type != TYPE_INFO) {
                n++;
            }
        }
        int[] ids = new int[n];
        n = 0;
        for (int i = 0; i < items.size(); i++) {
            Row r = (Row) items.elementAt(i);
            if (r.type != TYPE_INFO) {
                ids[n++] = r.id;
            }
        }
        return ids;
    }

    /** Removes the row with this id. */
    public final void remove(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (((Row) items.elementAt(i)).id == id) {
                items.removeElementAt(i);
                break;
            }
        }
        refresh();
    }

    public void removeSelected() {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            items.removeElementAt(selectedIndex);
        }
        refresh();
    }

    public final void deleteSelected() {
        removeSelected();
    }

    /** Keeps the selection on an existing row and inside the visible window. */
    public final void refresh() {
        if (selectedIndex >= items.size()) {
            selectedIndex = items.size() - 1;
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        visibleLineCount = (height - headerHeight - 2 * padding - bottomPadding) / rowHeight();
        if (visibleLineCount < 1) {
            visibleLineCount = 1;
        }
        if (selectedIndex < lineStart) {
            lineStart = selectedIndex;
        } else if (selectedIndex >= lineStart + visibleLineCount) {
            lineStart = selectedIndex - visibleLineCount + 1;
        }
        if (lineStart > 0 && lineStart + visibleLineCount > items.size()) {
            lineStart = Math.max(0, items.size() - visibleLineCount);
        }
    }

    public final void clear() {
        items.removeAllElements();
        selectedIndex = 0;
        lineStart = 0;
    }

    public void handleKey(int key) {
        if (key == 12 && selectedIndex > 0) {
            selectedIndex--;
        } else if (key == 13 && selectedIndex < items.size() - 1) {
            selectedIndex++;
        }
        refresh();
    }

    public final void release() {
        clear();
        entries.removeAllElements();
        labels.removeAllElements();
    }

    public final void destroy() {
        release();
    }

    public final void paint(Graphics g) {
        paintContents(g);
        paintBubbles(g);
    }

    private int rowHeight() {
        return Fonts.TextFont.getHeight() + 2;
    }

    /** The frame and the title bar (the selected row's sender or group). */
    protected void paintContents(Graphics g) {
        g.setColor(colors[3]);
        g.fillRoundRect(x, y, width, height, 20, 20);
        g.setColor(colors[0]);
        g.drawRoundRect(x, y, width, height, 20, 20);
        g.setColor(colors[5]);
        g.fillRoundRect(x + padding, y + padding, width - padding * 2, headerHeight, 8, 8);
        Row r = selected();
        if (r != null) {
            Fonts.highlight.drawString(g, r.title, x + width / 2, y + padding + 2, 1);
        }
        g.setColor(colors[2]);
        g.fillRoundRect(x + padding, y + padding + headerHeight + 3, width - padding * 2,
                height - 2 * padding - headerHeight - 3, 8, 8);
    }

    /** The visible rows; the selected one is highlighted and wrapped in full. */
    protected void paintBubbles(Graphics g) {
        int rh = rowHeight();
        int top = y + padding + headerHeight + 6;
        int bottom = y + height - bottomPadding;
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x + padding, top, width - 2 * padding, bottom - top);
        int lastGroup = lineStart > 0 && lineStart <= items.size() ? ((Row) items.elementAt(lineStart - 1)).group : -1;
        for (int i = lineStart; i < items.size() && top + rh <= bottom; i++) {
            Row r = (Row) items.elementAt(i);
            String s = r.text;
            if (r.group >= 0) {
                if (r.group != lastGroup) {
                    Fonts.SmallFont.drawString(g, r.title, x + padding + 4, top, 0);
                    top += rh;
                    lastGroup = r.group;
                }
                s = "  " + r.text + " x" + r.amount;
            }
            if (i == selectedIndex) {
                String[] lines = Fonts.TextFont.wrapText(s, width - 2 * padding - 12);
                g.setColor(colors[4]);
                g.fillRoundRect(x + padding + 2, top - 1, width - 2 * padding - 4, lines.length * rh + 2, 5, 5);
                for (int k = 0; k < lines.length; k++) {
                    Fonts.TextFont.drawString(g, lines[k], x + padding + 6, top + k * rh, 0);
                }
                top += lines.length * rh;
            } else {
                Fonts.TextFont.drawString(g, s, x + padding + 6, top, 0);
                top += rh;
            }
        }
        g.setClip(cx, cy, cw, ch);
    }
}
