/*
 * Draws a dialog from its frame, title bar and rows, and moves a cursor over them. updateLayout
 * turns padding, margin and whether there is a title into the row origin itemLeft and itemTop,
 * keeping any header offset a subclass added. paint goes through paintMenu to paintFrame and then
 * paintItems, which by default calls drawOptions. Rows live in items[currentTab], and cursor
 * counts visible rows, so the selected row is scrollOffset + cursor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A framed dialog with a title bar and rows of items, one row list per title (tab). Up and down
 * move the cursor, left and right change the tab. Subclasses replace the frame, rows or keys.
 */
public abstract class Panel extends Bounds {

    public int[] colors = Display.colors;
    public int padding = 4;
    public int margin = 4;
    public int borderSize = 4;
    public int spacing = 0;
    public int titleHeight = 0;
    public int itemLeft;
    public int itemTop;
    public int contentX;
    public int contentY;
    public Vector titles = new Vector();
    /**
     * One row list per tab, for at most 4 tabs; a null list draws nothing and moving right stops
     * before it.
     */
    public Vector[] items = new Vector[4];
    public int currentTab = 0;
    /**
     * Counted from the first visible row, not from the start of the list.
     */
    public int cursor = 0;
    public int scrollOffset = 0;
    /**
     * 0 means every row of the list is in the window.
     */
    public int visibleRows = 0;
    public boolean hideSelection = false;
    public boolean hideHighlight = false;
    private boolean visible = true;
    /**
     * Where rows start without a header; updateLayout measures a subclass's extra offset from it.
     */
    private int layoutTop;

    protected Panel(int x, int y, int width, int height) {
        super(x, y, width, height);
        // Starting itemTop at layoutTop makes the first layout's extra offset 0.
        layoutTop = y;
        itemTop = y;
        updateLayout();
    }

    /**
     * Places the rows below the title bar. Anything a subclass added to itemTop (a header line)
     * is kept.
     */
    public void updateLayout() {
        titleHeight = titles.isEmpty() ? 0 : Fonts.TextFont.getHeight() + 6;
        // Example: with padding 4, margin 4 and no title, layoutTop becomes y + 10; a header that
        // moved itemTop down by 12 still puts the rows at y + 22.
        int extra = itemTop - layoutTop;
        layoutTop = y + padding + titleHeight + margin + 2;
        itemTop = layoutTop + extra;
        itemLeft = x + padding + margin;
        contentX = x + borderSize + padding;
        contentY = itemTop;
    }

    public void setTitle(int stringId) {
        titles.removeAllElements();
        // Only one title remains, so the right-tab key cannot leave tab 0 afterwards.
        titles.addElement(Strings.get(stringId));
        updateLayout();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public void paint(Graphics g) {
        if (visible) {
            paintMenu(g);
        }
    }

    public void paintMenu(Graphics g) {
        paintFrame(g);
        paintItems(g);
    }

    protected void paintFrame(Graphics g) {
        g.setColor(colors[3]);
        g.fillRoundRect(x, y, width, height, 20, 20);
        g.setColor(colors[0]);
        g.drawRoundRect(x, y, width, height, 20, 20);
        int top = y + padding;
        if (!titles.isEmpty()) {
            g.setColor(colors[5]);
            g.fillRoundRect(x + padding, top, width - 2 * padding, titleHeight, 8, 8);
            g.setColor(colors[0]);
            g.drawRoundRect(x + padding, top, width - 2 * padding, titleHeight, 8, 8);
            // Falls back to the first title when currentTab has none.
            Fonts.highlight.drawString(g, (String) titles.elementAt(currentTab < titles.size() ? currentTab : 0),
                    x + width / 2, top + 3, 1);
            top += titleHeight + 1;
        }
        g.setColor(colors[2]);
        // The body box runs from below the title bar (or from the padding) down to the padding
        // above the bottom edge.
        g.fillRoundRect(x + padding, top, width - 2 * padding, y + height - padding - top, 8, 8);
        g.setColor(colors[0]);
        g.drawRoundRect(x + padding, top, width - 2 * padding, y + height - padding - top, 8, 8);
    }

    protected void paintItems(Graphics g) {
        drawOptions(g);
    }

    /** Draws the visible rows of the current tab with the cursor row highlighted. */
    protected void drawOptions(Graphics g) {
        Vector rows = items[currentTab];
        if (rows == null) {
            return;
        }
        int h = Fonts.TextFont.getHeight();
        int rowCount = visibleRows > 0 ? visibleRows : rows.size();
        for (int i = 0; i < rowCount && i + scrollOffset < rows.size(); i++) {
            String s = ((MenuItem) rows.elementAt(i + scrollOffset)).getText();
            // The cursor is compared with the visible index i, matching its meaning.
            if (i == cursor && !hideHighlight && !hideSelection) {
                g.setColor(colors[4]);
                g.fillRoundRect(itemLeft, itemTop + i * h, width - 2 * padding - 2 * margin, h + 2, 5, 5);
                Fonts.highlight.drawString(g, s, itemLeft + 5, itemTop + i * h, 0);
            } else {
                Fonts.TextFont.drawString(g, s, itemLeft + 5, itemTop + i * h, 0);
            }
        }
    }

    protected void handleKey(int key) {
        onKeyPressed(key);
    }

    protected void onKeyPressed(int key) {
        // A tab with no list counts as empty, which clampCursor turns into cursor 0 and scroll 0.
        int size = items[currentTab] == null ? 0 : items[currentTab].size();
        switch (key) {
            case 12:
                cursor--;
                clampCursor(size);
                break;
            case 13:
                cursor++;
                clampCursor(size);
                break;
            case 14:
                // Changing tabs always starts at the top of the new tab.
                if (currentTab > 0) {
                    currentTab--;
                    cursor = 0;
                    scrollOffset = 0;
                }
                break;
            case 15:
                // Moves right only to a tab with both a title and a row list.
                if (currentTab + 1 < titles.size() && items[currentTab + 1] != null) {
                    currentTab++;
                    cursor = 0;
                    scrollOffset = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the cursor on a row of a list of the given size. Moving past the first or last
     * visible row scrolls the list by one instead.
     */
    public void clampCursor(int size) {
        int rows = visibleRows > 0 ? visibleRows : size;
        if (size <= 0) {
            cursor = 0;
            scrollOffset = 0;
            return;
        }
        // Example: cursor 0 with scrollOffset 3, moving back gives cursor -1, then cursor 0 with
        // scrollOffset 2.
        if (cursor < 0) {
            cursor = 0;
            if (scrollOffset > 0) {
                scrollOffset--;
            }
        } else if (cursor >= rows) {
            cursor = rows - 1;
            if (scrollOffset + rows < size) {
                scrollOffset++;
            }
        }
        // Keeps the cursor on a real row when the list is shorter than the window, e.g. 5 visible
        // rows, 2 rows, cursor 4 becomes 1.
        if (scrollOffset + cursor >= size) {
            cursor = size - 1 - scrollOffset;
        }
    }

    public void reset() {
        titles.removeAllElements();
        for (int i = 0; i < items.length; i++) {
            items[i] = null;
        }
        currentTab = 0;
        cursor = 0;
        scrollOffset = 0;
        visibleRows = 0;
        // Drops any header offset so updateLayout starts the rows right below the frame again.
        itemTop = layoutTop;
        updateLayout();
    }

    /** Empties the panel and selects the given tab. */
    public void reset(int tab) {
        reset();
        // The selected tab has no row list until one is put into items.
        currentTab = tab;
    }

    public void release() {
        reset();
        // Empties the panel and hides it; destroy does the same.
        visible = false;
    }

    public void destroy() {
        release();
    }
}
