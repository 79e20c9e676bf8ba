/*
 * Draws and drives a tabbed chat window in which each tab is a ListEntry holding the message
 * bubbles exchanged with one partner id, and the tab names sit in labels at the same index as
 * their entries. openTab either appends a message to the tab with a matching id or opens a new
 * tab. recomputeVisibleItems decides how many tab names fit starting at firstItemIndex, while
 * recomputeVisibleCount and scrollTo choose the bubble range (lineStart, visibleLineCount) that
 * fits the message area. The panel has two modes set by browsing: while browsing, keys move
 * between tabs; while editing, the T9TextBox takes keys, 12 and 13 scroll, and 18 hands the typed
 * text to getInputText. update advances colorIndex on each call, so unseen tabs and arrows
 * alternate between two highlight colours.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatPanel extends MessageList {

    private final int textWidth;
    /**
     * Index 0 fills side-1 bubbles and index 1 fills side-0 bubbles; index 3 paints a second arc
     * over each tail to trim it into a curve.
     */
    private final int[] bubbleColors = {0x9BDA4B, 0xDEDEDE, 0x0, 0xffffff};
    /**
     * Index 0 fills the selected tab and draws every tab border, and index 2 fills unselected
     * tabs.
     */
    private final int[] tabColors = {0x117A19, 0x8493, 0xC3C3C3};
    /**
     * Alternated through colorIndex for unseen tabs and for scroll arrows that hide an unseen tab.
     */
    private final int[] highlightColors = {0xFA9100, 0x567893};
    /**
     * Moves through 0 and 1 on each update call, so the highlight switches colour once per call.
     */
    private int colorIndex = 0;
    /**
     * Position in labels of the leftmost tab drawn in the strip.
     */
    private int firstItemIndex = 0;
    /**
     * Number of tabs from firstItemIndex that fit in the strip, as set by recomputeVisibleItems.
     */
    private int visibleItemCount = 0;
    /**
     * The selected tab's position within the visible strip, so that selectedIndex = firstItemIndex
     * + selectedOffset.
     */
    private int selectedOffset = 0;
    private T9TextBox inputField = null;
    /**
     * Last non-empty text submitted with key 18. It is reset to "" by an empty submit and by any
     * two-argument key while browsing.
     */
    private String submittedText = "";
    /**
     * Copies of Pet, each drawn beside side-1 bubbles when its id equals the selected tab's id.
     */
    private Vector attachedSprites = new Vector();
    /**
     * Copy drawn beside every side-0 bubble, or nothing if addPlayer was never called.
     */
    private Pet icon;
    /** The tab names, for callers that count the tabs. */
    public final Vector tabs = labels;

    /**
     * Places the panel 40 pixels from the top at full screen width, leaving 22 pixels below it.
     */
    public ChatPanel() {
        this.x = 0;
        this.y = 40;
        this.width = Display.width;
        this.height = Display.height - y - 22;

        // Wrap width for bubble text, 75 pixels narrower than the panel; on a 240-pixel screen it
        // is 165.
        this.textWidth = width - 75;
        entries = new Vector();

        inputField = new T9TextBox("", 120, 0);
        // The input box is 25 pixels tall and sits along the bottom, inside the padding.
        inputField.setBounds(
                x + padding, y + height - 25 - padding,
                width - padding * 2, 25,
                0xFFFFFF, Display.width, Display.height);
        inputField.showModeLabel = false;
        attachedSprites = new Vector();
    }

    /**
     * The id picks the tab, and label is used only when no tab has that id yet. Either way the
     * receiving tab is marked unseen.
     */
    public final void openTab(int id, String label, String text, int direction) {
        for (int i = 0; i < entries.size(); i++) {
            ListEntry windowObj;
            windowObj = (ListEntry) entries.elementAt(i);
            if (windowObj.id == id) {
                Bubble bubble = new Bubble(this, -1, text, direction);
                windowObj = (ListEntry) entries.elementAt(i);
                windowObj.addBubble(bubble);
                // This recounts bubbles for the selected tab, not necessarily the tab that just
                // received the message, and resets the view to that tab's newest bubbles.
                this.recomputeVisibleCount();
                ((ListEntry) entries.elementAt(i)).seen = false;
                return;
            }
        }

        // labels and entries are appended together so that one index addresses both the name and
        // its bubbles.
        this.labels.addElement(label);
        ListEntry windowObj = new ListEntry(this, id, label, -1);
        windowObj.addBubble(new Bubble(this, -1, text, direction));
        this.entries.addElement(windowObj);
        this.recomputeVisibleCount();
        this.recomputeVisibleItems();
        // A new tab drops the panel back to browsing, so the input field stops painting and keys
        // move between tabs.
        browsing = true;
        ((ListEntry) entries.elementAt(labels.size() - 1)).seen = false;
    }

    public final void addPlayer(Pet p) {
        // Stores a copy placed at the origin; paintBubbles repositions it next to each side-0
        // bubble.
        icon = new Pet(p);
        icon.y = 0;
        icon.x = 0;
    }

    public final void addSprite(Pet p) {
        Pet pet = new Pet(p);
        pet.x = 0;
        pet.y = 0;
        attachedSprites.addElement(pet);
    }

    /**
     * True when no attached sprite has id i, and therefore always true before any addSprite call.
     */
    public final boolean isIdUnused(int i) {
        for (int j = 0; j < attachedSprites.size(); j++) {
            if (((Pet) attachedSprites.elementAt(j)).id == i) {
                return false;
            }
        }
        return true;
    }

    public final String getInputText() {
        return submittedText;
    }

    public final boolean hasTabs() {
        return !labels.isEmpty();
    }

    /** Id of the partner in the selected tab, or -1 with no tabs. */
    public final int getTargetId() {
        return labels.isEmpty() ? -1 : ((ListEntry) entries.elementAt(selectedIndex)).id;
    }

    public final String getTargetName() {
        return labels.isEmpty() ? "" : (String) labels.elementAt(selectedIndex);
    }

    /**
     * Editing and browsing are exclusive: this is simply the opposite of browsing.
     */
    public final boolean isEditing() {
        if (browsing) {
            return false;
        }
        return true;
    }

    /**
     * index is a position in labels and entries, not a ListEntry.id. Afterwards the selection steps
     * one tab left, as the left key does, and the strip and visible bubbles are recomputed.
     */
    public final void removeItem(int index) {
        this.labels.removeElementAt(index);
        this.entries.removeElementAt(index);
        handleKey(14);
    }

    /**
     * Does nothing without tabs; otherwise removes the selected tab and steps left.
     */
    public final void closeTab() {
        if (labels.isEmpty()) {
            return;
        }
        removeItem(selectedIndex);
    }

    /**
     * Draws the frame. With no tabs it fills the inside with colors[2] and stops there. Otherwise
     * it draws the header strip, the message area, the tab names and the arrows, and adds the
     * input field only while editing.
     */
    protected final void paintContents(Graphics g) {

        g.setColor(colors[3]);
        g.fillRoundRect(x, y, width, height, 20, 20);
        g.setColor(colors[0]);
        // border
        g.drawRoundRect(x, y, width, height, 20, 20);

        // names
        if (labels == null || labels.isEmpty()) {
            g.setColor(colors[2]);
            g.fillRoundRect(x + padding, y + padding, width - padding * 2, height - padding * 2, 20, 20);
            g.setColor(colors[0]);
            g.drawRoundRect(x + padding, y + padding, width - padding * 2, height - padding * 2, 20, 20);
            return;
        } else {
            g.setColor(0xC3C3C3);
            // name bg
            g.fillRoundRect(x + padding, y + padding, width - padding * 2, headerHeight, 8, 8);
            g.setColor(colors[0]);
            // name border
            g.drawRoundRect(x + padding, y + padding, width - padding * 2, headerHeight, 8, 8);

            g.setColor(0xffffff);
            // person bg
            g.fillRoundRect(
                    x + padding, y + padding + headerHeight + 3,
                    width - padding * 2, height - 2 * bottomPadding - headerHeight - 3,
                    8, 8);
            g.setColor(colors[0]);
            // person border
            g.drawRoundRect(
                    x + padding, y + padding + headerHeight + 3,
                    width - padding * 2, height - 2 * bottomPadding - headerHeight - 3,
                    8, 8);

        }

        // draws arrows as well
        if (labels.size() > 1) {
            paintScrollArrows(g);
        }
        // Draw names in tabs
        if (!labels.isEmpty()) {
            if (!labels.isEmpty()) {
                int curX = x + 12;
                // Each tab box is text width + 6 wide, and curX advances by text width + 7,
                // leaving a 1-pixel gap. This matches the + 4 + 3 per tab that
                // recomputeVisibleItems uses; a 20-pixel name gives a 26-pixel box and the next
                // tab starts 27 pixels on.
                for (int i = 0; i < visibleItemCount; i++) {
                    // Painting the selected tab is what marks it seen.
                    if (selectedOffset == i) {
                        ((ListEntry) entries.elementAt(i + firstItemIndex)).seen = true;
                    }
                    String s = (String) labels.elementAt(i + firstItemIndex);
                    int width1 = Fonts.TextFont.stringWidth(s) + 4;
                    if (i == selectedOffset) {
                        g.setColor(tabColors[0]);
                    }
                    if (i != selectedOffset) {
                        g.setColor(tabColors[2]);
                    }
                    // An unseen tab's fill overrides the selection colour with the alternating
                    // highlight.
                    if (!((ListEntry) entries.elementAt(i + firstItemIndex)).seen) {
                        g.setColor(highlightColors[colorIndex]);
                    }
                    // tab bg
                    g.fillRect(
                            curX, y + padding,
                            width1 + 2, headerHeight);

                    g.setColor(tabColors[0]);
                    // tab border
                    g.drawRect(
                            curX, y + padding,
                            width1 + 2, headerHeight);
                    // Names use the small font while browsing and the text font while editing.
                    if (browsing) {
                        Fonts.SmallFont.drawString(g, s, curX + 2, y + padding + 2, 0);
                    } else {
                        Fonts.TextFont.drawString(g, s, curX + 2, y + padding + 2, 0);
                    }
                    curX += width1 + 3;
                }
            }

            paintScrollArrows(g);
        }
        if (!browsing) {
            inputField.paint(g);
        }
    }

    /**
     * Stacks visibleLineCount bubbles of the selected tab from lineStart downward. Text wraps at
     * textWidth - 4. A one-line bubble is its text width + 6 wide, and a longer one is textWidth +
     * 6. Height is lines × lineHeight + 4, so three 12-pixel lines give 40 and curY advances 45,
     * while one line gives 16 and advances 39.
     */
    protected final void paintBubbles(Graphics g) {
        if (labels.size() > 0) {
            int curY = y + headerHeight + 10;
            for (int i = 0; i < visibleLineCount; i++) {
                Bubble bubble = ((ListEntry) entries.elementAt(selectedIndex))
                        .getBubble(i + lineStart);
                // Null or empty bubbles are skipped without using any vertical space.
                if (bubble != null && bubble.text.length() > 0) {
                    String wrappedLines[] = Fonts.TextFont.wrapText(bubble.text, textWidth - 4);
                    int bubbleWidth;
                    if (wrappedLines.length == 1) {
                        bubbleWidth = Fonts.TextFont.stringWidth(wrappedLines[0]) + 6;
                    } else {
                        bubbleWidth = textWidth + 6;
                    }
                    // Side 1 is drawn right-aligned with its tail at the bottom right, and side 0
                    // left-aligned with its tail at the bottom left; any other value draws no
                    // bubble, only its text at x = 0.
                    int side = bubble.side;
                    int bubbleHeight = wrappedLines.length * Fonts.TextFont.lineHeight() + 4;
                    int textX = 0;
                    if (side == 1) {
                        // bubble
                        g.setColor(bubbleColors[0]);
                        g.fillRoundRect(
                                x + width - bubbleWidth - 20 - 16, curY,
                                bubbleWidth, bubbleHeight,
                                18, 18);
                        // tail
                        g.setColor(bubbleColors[0]);
                        g.fillArc(
                                x + width - 7 - 20 - 16, curY + bubbleHeight - 14,
                                22, 12, 180, 90);
                        g.setColor(bubbleColors[3]);
                        g.fillArc(
                                x + width - 20 - 16, curY + bubbleHeight - 18,
                                19, 16, 180, 90);
                        // picture
                        for (int sprite = 0; sprite < attachedSprites.size(); sprite++) {
                            // Only sprites whose id matches the selected tab's partner are drawn,
                            // each at frame 2 with its top 34 pixels above the bubble's bottom.
                            if (((ListEntry) entries.elementAt(selectedIndex)).id
                                    == ((Pet) attachedSprites.elementAt(sprite)).id) {
                                ((Pet) attachedSprites.elementAt(sprite))
                                        .setPosition(
                                                x + width - 4 - 20 - padding,
                                                curY + bubbleHeight - 34);
                                ((Pet) attachedSprites.elementAt(sprite)).setFrame(2);
                                ((Pet) attachedSprites.elementAt(sprite)).paint(g, 0, 0);
                            }
                        }
                        textX = x + width - bubbleWidth - 20 + 2 - 16;
                    } else if (side == 0) {
                        // bubble
                        g.setColor(bubbleColors[1]);
                        g.fillRoundRect(
                                x + 3 + 20 + 16, curY,
                                bubbleWidth, bubbleHeight,
                                15, 15);
                        //tail
                        g.setColor(bubbleColors[1]);
                        g.fillArc(
                                x + 3 + 20, curY + bubbleHeight - 14,
                                22, 12, 270, 90);
                        g.setColor(bubbleColors[3]);
                        g.fillArc(
                                x + 3 + 20 - 4, curY + bubbleHeight - 18,
                                19, 16, 270, 90);
                        textX = x + 3 + 20 + 18;
                        // picture
                        if (icon != null) {
                            icon.setPosition(x + padding + 2, curY + bubbleHeight - 34);
                            icon.paint(g, 0, 0);
                        }
                    }
                    int textY = curY + 2;
                    for (int line = 0; line < wrappedLines.length; line++) {
                        Fonts.TextFont.drawString(g, wrappedLines[line], textX, textY, 0);
                        textY += Fonts.TextFont.lineHeight();
                    }
                    // One-line bubbles get 18 extra pixels below them, mirroring the extra 16 that
                    // scrollTo charges for one-line bubbles.
                    if (wrappedLines.length == 1) {
                        curY += bubbleHeight + 5 + 18;
                    } else {
                        curY += bubbleHeight + 5;
                    }
                }
            }
        }
    }

    /**
     * Arrows are drawn 10 pixels above the panel's top edge. Each one uses the alternating
     * highlight if any tab hidden on its side is unseen, and 0xCD6712 otherwise.
     */
    private void paintScrollArrows(Graphics g) {
        g.setColor(0xffffff);
        // draw arrows
        if (firstItemIndex > 0) {
            for (int i = 0; i < firstItemIndex; i++) {
                if (!((ListEntry) entries.elementAt(i)).seen) {
                    g.setColor(highlightColors[colorIndex]);
                    break;
                } else {
                    g.setColor(0xCD6712);
                }
            }
            g.fillTriangle(// left arrow
                    x + 2, //x1
                    y - 10, //y1
                    x + 8, //x2
                    y - 10 - 5, // y2
                    x + 8, // x3
                    y - 10 + 5); // y3
        }
        if (firstItemIndex + visibleItemCount < labels.size()) {
            for (int i = firstItemIndex + visibleItemCount; i < labels.size(); i++) {
                if (!((ListEntry) entries.elementAt(i)).seen) {
                    g.setColor(highlightColors[colorIndex]);
                    break;
                } else {
                    g.setColor(0xCD6712);
                }
            }
            g.fillTriangle(// right arrow
                    x + width - 2, //x1
                    y - 10, //y1
                    x + width - 8, //x2
                    y - 10 - 5, // y2
                    x + width - 8, // x3
                    y - 10 + 5); // y3
        }
    }

    /**
     * The input field is updated only while editing.
     */
    public final void update() {
        if (browsing == false) {
            inputField.update();
        }
        colorIndex = (colorIndex + 1) % highlightColors.length;
    }

    /**
     * Walks backward from the last bubble of the selected tab, adding each bubble's cost: lines ×
     * lineHeight + 2 × (lines - 1) + 3 + 16 + 5. It stops once the total reaches the budget height
     * - (6 + lineHeight) - 35, and the bubble that overflows is excluded. For example, with height
     * 200 and lineHeight 12 the budget is 147 and one-line bubbles cost 36 each: 36, 72, 108 and
     * 144 fit, 180 does not, so the last four bubbles show.
     */
    public final void recomputeVisibleCount() {
        visibleLineCount = 0;
        lineStart = 0;
        if (entries.isEmpty()) {
            return;
        }

        ListEntry list = (ListEntry) entries.elementAt(selectedIndex);
        int numBubbles;
        if ((numBubbles = list.bubbles.size()) <= 0) {
            return;
        }
        int totalHeight = 0;
        lineStart = numBubbles;
        visibleLineCount = numBubbles;
        int messageAreaTopOffset = 6 + Fonts.TextFont.lineHeight();
        while (totalHeight < height - messageAreaTopOffset - 35) {
            lineStart--;
            if (lineStart < 0) {
                lineStart = 0;
            }
            int lines = getLineCount(lineStart, textWidth);
            totalHeight += (lines * Fonts.TextFont.lineHeight()) + ((lines - 1) << 1) + 3;
            totalHeight += 16;
            totalHeight += 5;

            if (totalHeight >= height - messageAreaTopOffset - 35) {
                lineStart += 1;
                visibleLineCount = numBubbles - lineStart;
                return;
            } else if (lineStart == 0) {
                visibleLineCount = numBubbles - lineStart;
                return;
            }
        }
        // Reached only when the budget is zero or negative, which leaves lineStart at the bubble
        // count and shows nothing.
        visibleLineCount = numBubbles - lineStart;
    }

    /**
     * Counts forward from lineIndex how many bubbles fit the same budget as recomputeVisibleCount.
     * Here the 16 extra is charged only for one-line bubbles. The bubble that reaches the budget
     * is not counted, and counting stops at the last bubble. An out-of-range lineIndex leaves
     * visibleLineCount unchanged.
     */
    private void scrollTo(int lineIndex) {
        if (this.entries.isEmpty()) {
            return;
        }

        ListEntry windowObj
                = (ListEntry) entries.elementAt(selectedIndex);
        int bubbleCount = windowObj.bubbles.size();

        if (lineIndex >= 0 && lineIndex < bubbleCount) {
            int totalHeight = 0;
            int messageAreaTopOffset = 6 + Fonts.TextFont.lineHeight();
            visibleLineCount = 0;
            while (totalHeight <= height - messageAreaTopOffset - 35) {
                int lineCount = getLineCount(visibleLineCount + lineIndex, textWidth);
                totalHeight += (lineCount * Fonts.TextFont.lineHeight()) + ((lineCount - 1) << 1) + 3;
                totalHeight += 5;
                if (lineCount == 1) {
                    totalHeight += 16;
                }
                if (totalHeight >= height - messageAreaTopOffset - 35) {
                    return;
                }

                visibleLineCount++;
                if (lineIndex + visibleLineCount >= bubbleCount) {
                    return;
                }
            }
        }
    }

    /**
     * Counts tabs from firstItemIndex while their running width (text + 7 each) stays within width
     * - 10; with width 240, names totalling up to 230 fit.
     */
    private void recomputeVisibleItems() {
        if (labels.isEmpty()) {
            return;
        }

        int size = labels.size();
        int currentX = 0;
        visibleItemCount = 0;
        for (int i = firstItemIndex; i < size; i++) {

            String item = (String) labels.elementAt(i);
            if ((currentX += Fonts.TextFont.stringWidth(item) + 4 + 3) > width - 10) {
                return;
            }
            visibleItemCount++;
        }
        return;
    }

    /**
     * Number of wrapped lines for one bubble of the selected tab, or 0 for empty text or a tab
     * without bubbles.
     */
    private int getLineCount(int index, int maxTextWidth) {
        if (entries.isEmpty()) {
            return 0;
        }

        ListEntry windowObj = (ListEntry) entries.elementAt(selectedIndex);
        if (windowObj.bubbles.size() == 0) {
            return 0;
        }

        Bubble bubble = windowObj.getBubble(index);

        if (bubble.text.length() == 0) {
            return 0;
        }

        return Fonts.TextFont.wrapText(bubble.text, maxTextWidth).length;
    }

    /**
     * While browsing, the pending submitted text is cleared and the key goes to tab navigation.
     * While editing, the input field sees every key first, including 12, 13 and 18.
     */
    public final void handleKey(int keyCode, int type) {
        if (browsing) {
            submittedText = "";
            handleKey(keyCode);
            return;
        }
        inputField.handleKey(keyCode, type);
        switch (keyCode) {
            case 12:
                // Scrolling above the first bubble leaves editing for browsing and deactivates the
                // input field.
                lineStart--;
                if (lineStart < 0) {
                    browsing = true;
                    lineStart = 0;
                    inputField.active = false;
                }
                scrollTo(lineStart);

                return;
            case 13:
                ListEntry list = (ListEntry) this.entries.elementAt(selectedIndex);
                int totalLines = list.bubbles.size();
                // Stops scrolling once the last bubble is already visible.
                if (lineStart + visibleLineCount >= totalLines) {
                    return;
                }
                lineStart++;
                scrollTo(lineStart);

                return;
            case 18:
                if (inputField.getText().length() <= 0) {
                    submittedText = "";
                } else {
                    // Submitting jumps the view back to the newest bubbles before the text is
                    // moved into submittedText and the field is cleared.
                    recomputeVisibleCount();
                    submittedText = inputField.getText();
                    inputField.setText("");
                }
                return;
            default:
                return;
        }
    }

    /**
     * Tab navigation while browsing: 13 enters editing, 14 moves left and 15 moves right.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case 13:
                browsing = false;
                inputField.activate();

                return;
            case 14:
                // left
                selectedOffset--;
                // At the strip's left edge, the strip itself shifts left by one, but not past the
                // first tab.
                if (selectedOffset < 0) {
                    selectedOffset = 0;
                    firstItemIndex--;
                    if (firstItemIndex < 0) {
                        firstItemIndex = 0;
                    }
                }
                selectedIndex = selectedOffset + firstItemIndex;
                // Guarded because removeItem can call this after the last tab has been removed.
                if (!labels.isEmpty()) {
                    ((ListEntry) entries.elementAt(selectedIndex)).seen = true;
                }
                recomputeVisibleItems();
                recomputeVisibleCount();
                return;
            case 15:
                // right
                selectedOffset++;
                // At the right edge, the strip shifts if more tabs follow. For example, with 5
                // tabs and 3 visible at offset 2, one press gives firstItemIndex 1 and
                // selectedIndex 3. At the final tab the press is ignored.
                if (selectedOffset >= visibleItemCount) {
                    selectedOffset = visibleItemCount - 1;
                    if (firstItemIndex + visibleItemCount >= labels.size()) {
                        return;
                    }

                    firstItemIndex++;
                }
                selectedIndex = selectedOffset + firstItemIndex;
                ((ListEntry) entries.elementAt(selectedIndex)).seen = true;
                recomputeVisibleItems();
                recomputeVisibleCount();
                return;
            default:
        }
    }
}
