/*
 * Keeps a list of string rows and a window over them. Every change to rows, limits or size calls
 * layout, which recomputes width, height and, until the menu is placed, y. handleKey moves the
 * selection and shifts firstRow so the selected row stays in the window. paint draws only the rows
 * in that window, and writes the highlighted row's position into the static MenuAnchor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A pop-up list. Up and down move the selection (wrapping) and scroll when there are more rows
 * than maxRows. A menu that is not selectable is a text box: up and down scroll its lines. Until
 * setPosition is called it sits at the bottom left, above the soft-key bar.
 */
public class OptionMenu {

    /**
     * x stays 2 until setPosition; layout keeps recomputing y while the menu is unplaced.
     */
    public int x = 2;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public boolean visible = false;
    public boolean selectable = true;
    public boolean highlightSelection = true;
    public int selectedIndex = 0;

    private Vector rows = new Vector();
    private int rowHeight;
    private int maxRows = 8;
    /**
     * Index of the first row drawn; handleKey keeps the selection between firstRow and firstRow +
     * shownRows() - 1.
     */
    private int firstRow = 0;
    private boolean focused = true;
    private boolean fixedWidth = false;
    private boolean fixedHeight = false;
    private boolean placed = false;

    public OptionMenu() {
        rowHeight = Fonts.TextFont.getHeight() + 4;
        // With no rows the menu is 60 wide (or Display.width - 4 if that is smaller), 10 high, and
        // sits at Display.height - 32.
        layout();
    }

    public final void setItems(String[] items) {
        rows.removeAllElements();
        for (int i = 0; i < items.length; i++) {
            rows.addElement(items[i]);
        }
        // The old selection or scroll could point past the new list, so both go back to the top.
        selectedIndex = 0;
        firstRow = 0;
        layout();
    }

    /**
     * Unlike setItems, the selection and scroll position are kept.
     */
    public final void addItem(String item) {
        rows.addElement(item);
        layout();
    }

    /** Adds text wrapped to the menu width, one row per line. */
    public final void addText(String text) {
        // Leaves 12 px for the frame and the text inset, e.g. an unsized menu on a 240-wide
        // display wraps at 178.
        int w = (fixedWidth ? width : Display.width - 50) - 12;
        String[] lines = Fonts.TextFont.wrapText(text, w);
        for (int i = 0; i < lines.length; i++) {
            rows.addElement(lines[i]);
        }
        layout();
    }

    public final void clear() {
        rows.removeAllElements();
        selectedIndex = 0;
        firstRow = 0;
        layout();
    }

    public final void setSize(int w, int h) {
        // Passing the rows' own height keeps the height following the rows (up to maxRows); any
        // other height is fixed, however often it is set.
        fixedHeight = h != Math.min(rows.size(), maxRows) * rowHeight + 10;
        width = w;
        height = h;
        fixedWidth = true;
        layout();
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        placed = true;
    }

    public final void setMaxRows(int n) {
        maxRows = n;
        // Without a fixed height this also resizes the menu to the new cap.
        layout();
    }

    public final void setRowHeight(int h) {
        rowHeight = h;
        layout();
    }

    public final void setLineHeight(int h) {
        setRowHeight(h);
    }

    /** Focusing shows the menu and unfocusing hides it (LuckyCycleScreen opens and closes its menus so). */
    public final void setFocused(boolean focused) {
        this.focused = focused;
        // The grey highlight that paint uses when unfocused only shows if setVisible(true) follows
        // setFocused(false).
        visible = focused;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final int getSelection() {
        return selectedIndex;
    }

    public final String getSelectedText() {
        // An empty list or an out-of-range index gives "".
        if (selectedIndex < 0 || selectedIndex >= rows.size()) {
            return "";
        }
        return (String) rows.elementAt(selectedIndex);
    }

    /** Rows that fit: the fixed height decides, otherwise maxRows. */
    private int shownRows() {
        // The 10 px is the top and bottom inset that paint and layout also use, e.g. height 100
        // with 16 px rows gives 90 / 16 = 5 rows.
        int n = fixedHeight ? (height - 10) / rowHeight : maxRows;
        if (n < 1) {
            n = 1;
        }
        return n;
    }

    private void layout() {
        if (!fixedWidth) {
            // Each row needs its text width plus 20 px; 60 is the floor.
            int w = 60;
            for (int i = 0; i < rows.size(); i++) {
                int sw = Fonts.TextFont.stringWidth((String) rows.elementAt(i)) + 20;
                if (sw > w) {
                    w = sw;
                }
            }
            width = Math.min(w, Display.width - 4);
        }
        if (!fixedHeight) {
            // Example: 10 rows, maxRows 8 and 16 px rows give 8 * 16 + 10 = 138.
            height = Math.min(rows.size(), maxRows) * rowHeight + 10;
        }
        if (!placed) {
            y = Display.height - 22 - height;
        }
    }

    public final void handleKey(int key) {
        int n = rows.size();
        // With no rows, no key changes the selection or the scroll.
        if (n == 0) {
            return;
        }
        int shown = shownRows();
        if (!selectable) {
            // Key 12 scrolls back and key 13 forward, stopping at the first row and when the last
            // row is in view.
            if (key == 12 && firstRow > 0) {
                firstRow--;
            } else if (key == 13 && firstRow + shown < n) {
                firstRow++;
            }
            return;
        }
        if (key == 12) {
            // Wraps at both ends, e.g. 5 rows: back from 0 gives 4, and with 3 rows shown the
            // check below sets firstRow to 4 - 3 + 1 = 2.
            selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : n - 1;
        } else if (key == 13) {
            selectedIndex = selectedIndex < n - 1 ? selectedIndex + 1 : 0;
        } else {
            // Other keys leave the selection and scroll untouched.
            return;
        }
        if (selectedIndex < firstRow) {
            firstRow = selectedIndex;
        } else if (selectedIndex >= firstRow + shown) {
            firstRow = selectedIndex - shown + 1;
        }
    }

    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        g.setColor(Display.colors[3]);
        g.fillRoundRect(x, y, width, height, 10, 10);
        g.setColor(Display.colors[0]);
        g.drawRoundRect(x, y, width, height, 10, 10);
        int shown = shownRows();
        int th = Fonts.TextFont.getHeight();
        // Stops at the list end, so a short list leaves the window partly empty.
        for (int i = 0; i < shown && firstRow + i < rows.size(); i++) {
            int row = firstRow + i;
            int ry = y + 5 + i * rowHeight;
            if (selectable && highlightSelection && row == selectedIndex) {
                g.setColor(focused ? Display.colors[4] : 0xC3C3C3);
                g.fillRoundRect(x + 3, ry, width - 6, rowHeight, 6, 6);
                // Records the right edge and top of the highlighted row; nothing is written when
                // no row is highlighted.
                MenuAnchor.x = x + width;
                MenuAnchor.y = ry;
            }
            // Centres the text in its row, e.g. 16 px rows and a 12 px font put it 2 px down.
            Fonts.TextFont.drawString(g, (String) rows.elementAt(row), x + 8, ry + (rowHeight - th) / 2, 0);
        }
        // An up arrow marks rows hidden above the window.
        if (firstRow > 0) {
            g.setColor(Display.colors[0]);
            g.fillTriangle(x + width - 10, y + 8, x + width - 14, y + 12, x + width - 6, y + 12);
        }
        // A down arrow marks rows hidden below the window.
        if (firstRow + shown < rows.size()) {
            g.setColor(Display.colors[0]);
            g.fillTriangle(x + width - 10, y + height - 6, x + width - 14, y + height - 10, x + width - 6, y + height - 10);
        }
    }

    public final void release() {
        clear();
        // Empties the list and hides it; destroy and dispose do the same.
        visible = false;
    }

    public final void destroy() {
        release();
    }

    public final void dispose() {
        release();
    }
}
