/*
 * Shows a settings panel with one row per Display.optionLabels entry and the chosen value in
 * brackets. selection holds, per row, an index into that row's value list. reload fills it from
 * storage, keys move the cursor and cycle values with wrap-around, and saveSettings writes back
 * the first two rows. Since selection has five entries, drawOptions assumes at most five labels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SettingsMenu extends Panel {
    /**
     * Five value indices; only rows 0 and 1 are read from or written to Storage.
     */
    public int[] selection = null;
    private String[][] optionValues = null;
    /**
     * Highlighted row, also the row that left and right keys change.
     */
    private int cursor = 0;

    public SettingsMenu() {
        // A 160x100 panel, centered horizontally on Display.centerX.
        super(Display.centerX - 80, Display.centerY - 40, 160, 100);
        setTitle(Display.settingsTitle);
        hideHighlight = false;
        optionValues = Display.optionValues;
        reload();
    }

    /** The stored choices (Cancel puts them back). */
    public final void reload() {
        // A stored -1 means the key is missing, so the row keeps 0; for example, a stored showway
        // of 2 selects the third value of row 1. An exception is logged, and any values already
        // read stay set.
        selection = new int[]{0, 0, 0, 0, 0};
        try {
            int showName = Storage.getInt("showName");
            int showWay = Storage.getInt("showway");
            if (showName != -1) {
                selection[0] = showName;
            }
            if (showWay != -1) {
                selection[1] = showWay;
            }
        } catch (Exception e) {
            Log.print(e.toString());
        }
    }

    @Override
    public final void release() {
        super.release();
        selection = null;
        optionValues = null;
    }

    @Override
    public final void paintMenu(Graphics graphics) {
        super.paintMenu(graphics);
    }

    @Override
    protected final void drawOptions(Graphics graphics) {
        if (!hideHighlight) {
            graphics.setColor(colors[4]);
            // The highlight bar is 18 pixels high and moves down one normal-font line per row.
            graphics.fillRoundRect(contentX, contentY + cursor * Fonts.normal.getHeight(), width - 2 * borderSize - 2 * padding, 18, 5, 5);
        }
        // Each value sits in brackets near the right edge; the cursor row uses the highlight font.
        for (int i = 0; i < Display.optionLabels.length; ++i) {
            if (i == cursor) {
                Fonts.highlight.drawString(graphics, Display.optionLabels[i], contentX + padding + 5, contentY + i * Fonts.normal.getHeight(), 0);
                Fonts.highlight.drawString(graphics, "(", x + width - 52, contentY + i * Fonts.normal.getHeight(), 1);
                Fonts.highlight.drawString(graphics, optionValues[i][selection[i]], x + width - 35, contentY + i * Fonts.normal.getHeight(), 1);
                Fonts.highlight.drawString(graphics, ")", x + width - 18, contentY + i * Fonts.normal.getHeight(), 1);
                continue;
            }
            Fonts.normal.drawString(graphics, Display.optionLabels[i], contentX + padding + 5, contentY + i * Fonts.normal.getHeight(), 0);
            Fonts.normal.drawString(graphics, "(", x + width - 52, contentY + i * Fonts.normal.getHeight(), 1);
            Fonts.normal.drawString(graphics, optionValues[i][selection[i]], x + width - 35, contentY + i * Fonts.normal.getHeight(), 1);
            Fonts.normal.drawString(graphics, ")", x + width - 18, contentY + i * Fonts.normal.getHeight(), 1);
        }
    }

    public final void saveSettings() {
        // Only rows 0 and 1 are persisted; the other rows return to 0 on the next reload.
        for (int i = 0; i < selection.length; i++) {
            int selectedIndex = selection[i];
            if (i == 0) {
                Storage.putInt("showName", selectedIndex);
            }
            if (i == 1) {
                Storage.putInt("showway", selectedIndex);
            }
        }
    }

    @Override
    protected final void handleKey(int key) {
        switch (key) {
            case 12: {
                // Up from the first row wraps to the last.
                if (cursor <= 0) {
                    cursor = optionValues.length - 1;
                    break;
                }
                --cursor;
                break;
            }
            case 13: {
                cursor = (cursor + 1) % Display.optionLabels.length;
                break;
            }
            case 14: {
                // Lowering from 0 wraps to the last value: with three values, 0 becomes 2, and key
                // 15 takes 2 back to 0.
                if (selection[cursor] == 0) {
                    selection[cursor] = Display.optionValues[cursor].length - 1;
                    break;
                }
                --selection[cursor];
                break;
            }
            case 15: {
                selection[cursor] = (selection[cursor] + 1) % Display.optionValues[cursor].length;
            }
        }
    }
}
