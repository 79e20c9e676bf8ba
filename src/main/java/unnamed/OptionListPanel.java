/*
 * Draws a framed, scrollable list of menu rows under a title bar, with an optional header pair and
 * an optional right-hand column per row. The right-hand column holds either labels with a gold
 * icon or coloured value chips. The add methods put rows into tab 0 and keep labels in step with
 * those rows, so row i and label i describe the same entry. updateScrollRange limits visibleRows
 * to what fits below itemTop. paintFrame and paintItems read the resulting cursor, scrollOffset
 * and visibleRows, and onKeyPressed moves the cursor.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionListPanel extends Panel
{
  /**
   * Holds one string per row, in the same order as the rows of tab 0. Painting reads it at
   * scrollOffset plus the row index, so it must hold as many entries as the rows it is drawn with.
   */
  private Vector labels;
  public boolean showExtras;
  private Image goldIcon;
  private boolean highlighted;
  private boolean showValues;
  /**
   * Gives the chip colour for row values "0", "1" and "2", in that order.
   */
  private int[] valueColors;
  /**
   * Holds the header texts. When non-empty, paintItems reads entries 0 and 1, so it needs at least
   * two.
   */
  private String[] footerTexts;

  public OptionListPanel()
  {
    // The default panel is 200 by 171 and is placed at the shared Display panel coordinates.
    super(Display.panelX, Display.panelY, 200, 171);
    this.showExtras = false;
    this.goldIcon = null;
    this.highlighted = false;
    this.showValues = false;
    this.valueColors = new int[] { 16711680, 16421120, 6618904 };

    this.footerTexts = null;
    this.spacing = 10;
    this.hideSelection = false;
    this.labels = new Vector();
  }

  public OptionListPanel(int x, int y, int width, int height)
  {
    super(x, y, width, height);
    this.showExtras = false;
    this.goldIcon = null;
    this.highlighted = false;
    this.showValues = false;
    this.valueColors = new int[] { 16711680, 16421120, 6618904 };

    this.footerTexts = null;
    this.spacing = 10;
    this.hideSelection = false;
    this.labels = new Vector();
  }

  /**
   * Rows and labels are cleared together so they stay paired. showExtras and the loaded gold icon
   * are kept.
   */
  public final void reset()
  {
    super.reset();
    this.labels.removeAllElements();
    this.showValues = false;
    this.footerTexts = null;
  }

  /**
   * Each call with a non-empty array moves itemTop down by another text line. A null or empty
   * array only clears the headers and leaves the layout as it is.
   */
  public final void setColumns(String[] texts)
  {
    this.footerTexts = texts;
    if ((texts != null) && (texts.length != 0)) {
      this.itemTop += Fonts.TextFont.getHeight();
    }
  }

  /**
   * The selected row is the one at scrollOffset plus cursor in the current tab.
   */
  public final int getSelectedId() {
    return ((MenuItem)this.items[this.currentTab].elementAt(this.scrollOffset + this.cursor)).getId();
  }

  public final String getSelectedText() {
    return ((MenuItem)this.items[this.currentTab].elementAt(this.scrollOffset + this.cursor)).getText();
  }

  /**
   * Returns the row's id, not its position in the list.
   */
  public final int getSelectedIndex() {
    return getSelectedId();
  }

  /**
   * Only the first call adds a title and creates the tab 0 vector. After that, title is ignored,
   * and every row goes into tab 0 whatever tab is passed.
   */
  public final void addItem(int tab, String title, String text, int id) {
    if (0 >= this.titles.size()) {
      this.titles.addElement(title);
      updateLayout();

      super.items[0] = new Vector();
    }
    this.items[0].addElement(new MenuItem(this, id, text));

    updateScrollRange();
  }

  /**
   * Adds a text label for the row and turns on extras, which loads the gold icon on first use.
   */
  public final void addRow(int tab, String title, String text, String label, int id) {
    if (0 >= this.titles.size()) {
      this.titles.addElement(title);
      updateLayout();

      super.items[0] = new Vector();
    }
    this.items[0].addElement(new MenuItem(this, id, text));

    updateScrollRange();
    this.labels.addElement(label);
    enableExtras(true);
  }

  /**
   * Stores the value as a decimal string in labels and turns on value chips. For example, value 2
   * is stored as "2" and painted with valueColors[2].
   */
  public final void addItem(int tab, String title, String text, int id, int value) {
    if (0 >= this.titles.size()) {
      this.titles.addElement(title);
      updateLayout();

      super.items[0] = new Vector();
    }

    this.items[0].addElement(new MenuItem(this, id, text));

      updateScrollRange();
    this.labels.addElement(value + "");

    this.showValues = true;
  }

  /**
   * Takes the row count of the largest tab and caps it at the lines that fit from itemTop to the
   * panel bottom. For example, with y=10, height=171, itemTop=50 and a font height of 15, the cap
   * is (181-50)/15 = 8 rows.
   */
  private void updateScrollRange() {
    int biggestIndex = -1;
    int biggestSize = 0;

    for (int tab = 0; tab < this.titles.size(); tab++) {
      if (this.items[tab].size() > biggestSize) {
        biggestSize = this.items[tab].size();
        biggestIndex = tab;
      }
    }

    this.visibleRows = this.items[biggestIndex].size();
    int visibleLines = (this.y + this.height - this.itemTop) / Fonts.TextFont.getHeight();
    if (this.visibleRows > visibleLines)
      this.visibleRows = visibleLines;
  }

  /**
   * With no titles, the panel is drawn as one inner rounded box. Otherwise it is drawn as a title
   * bar with a body box below it.
   */
  protected final void paintFrame(Graphics g)
  {
    g.setColor(this.colors[3]);
    g.fillRoundRect(this.x, this.y, this.width, this.height, 20, 20);
    g.setColor(this.colors[0]);
    g.drawRoundRect(this.x, this.y, this.width, this.height, 20, 20);
    if ((this.titles == null) || (this.titles.isEmpty())) {
      g.setColor(this.colors[2]);
      g.fillRoundRect(this.x + this.padding, this.y + this.padding, this.width - 2 * this.padding, this.height - 2 * this.padding, 20, 20);
      g.setColor(this.colors[0]);
      g.drawRoundRect(this.x + this.padding, this.y + this.padding, this.width - 2 * this.padding, this.height - 2 * this.padding, 20, 20);
    } else {
      g.setColor(this.colors[5]);
      g.fillRoundRect(this.x + this.padding, this.y + this.padding, this.width - 2 * this.padding, this.titleHeight, 8, 8);
      g.setColor(this.colors[0]);
      g.drawRoundRect(this.x + this.padding, this.y + this.padding, this.width - 2 * this.padding, this.titleHeight, 8, 8);
      // The small font is used when there is a single title or when selection is hidden.
      if ((this.hideSelection) || (this.titles.size() == 1))
        Fonts.SmallFont.drawString(g, (String)this.titles.elementAt(this.currentTab), Display.centerX, this.y + this.titleHeight / 2 - this.margin - this.padding - 2, 1);
      else {
        Fonts.TextFont.drawString(g, (String)this.titles.elementAt(this.currentTab), Display.centerX, this.y + this.titleHeight / 2 - this.margin - this.padding - 2, 1);
      }
      g.setColor(16777215);
      g.fillRoundRect(this.x + this.padding, this.y + this.padding + this.titleHeight + 1, this.width - 2 * this.padding, this.height - 2 * this.margin - this.titleHeight, 8, 8);
      g.setColor(this.colors[0]);
      g.drawRoundRect(this.x + this.padding, this.y + this.padding + this.titleHeight + 1, this.width - 2 * this.padding, this.height - 2 * this.margin - this.titleHeight, 8, 8);
    }
  }

  protected final void paintItems(Graphics g)
  {
    if (!this.hideSelection) {
      g.setColor(this.colors[4]);
      // The highlight goes under the cursor row and is drawn before the text so the text stays on
      // top. Its height is a fixed 18 pixels, not the font height.
      g.fillRoundRect(this.itemLeft, this.itemTop + this.cursor * Fonts.TextFont.getHeight(), this.width - 2 * this.padding - 2 * this.margin, 18, 5, 5);
    }

    if ((this.titles == null) || (this.titles.isEmpty())) {
      return;
    }

    if ((this.items[this.currentTab] != null) && (!this.items[this.currentTab].isEmpty())) {
      if ((this.footerTexts != null) && (this.footerTexts.length != 0)) {
        Fonts.TextFont.drawString(g, this.footerTexts[0], this.itemLeft, this.itemTop - Fonts.TextFont.getHeight() - 3, 0);
        Fonts.TextFont.drawString(g, this.footerTexts[1], this.x + this.width - this.padding - this.margin - 3, this.itemTop - Fonts.TextFont.getHeight() - 3, 2);

        g.setColor(this.colors[3]);
        g.drawLine(this.itemLeft, this.itemTop - 3, this.x + this.width - this.padding - this.margin, this.itemTop - 3);
        g.drawLine(this.itemLeft, this.itemTop - 2, this.x + this.width - this.padding - this.margin, this.itemTop - 2);
      }

      // The cursor row is drawn in the small font and the other rows in the text font. Extras
      // labels use the same font as their row.
      int textX = this.itemLeft + this.margin + 7;
      for (int i = 0; i < this.visibleRows; i++) {
        if (i == this.cursor) {
          Fonts.SmallFont.drawString(g, ((MenuItem)this.items[this.currentTab].elementAt(i + this.scrollOffset)).getText(), textX, this.itemTop + i * Fonts.TextFont.getHeight(), 0);
          if (this.showExtras)
            Fonts.SmallFont.drawString(g, (String)this.labels.elementAt(i + this.scrollOffset), this.x + this.width - this.padding - 17, this.itemTop + i * Fonts.TextFont.getHeight(), 2);
        }
        else
        {
          Fonts.TextFont.drawString(g, ((MenuItem)this.items[this.currentTab].elementAt(i + this.scrollOffset)).getText(), textX, this.itemTop + i * Fonts.TextFont.getHeight(), 0);
          if (this.showExtras) {
            Fonts.TextFont.drawString(g, (String)this.labels.elementAt(i + this.scrollOffset), this.x + this.width - this.padding - 17, this.itemTop + i * Fonts.TextFont.getHeight(), 2);
          }
        }

        if (this.goldIcon != null) {
          g.drawImage(this.goldIcon, this.x + this.width - this.padding - 15, this.itemTop + i * Fonts.TextFont.getHeight() + 3, 20);
        }

        // Any value other than "0", "1" or "2" gets no colour of its own, so the chip keeps the
        // colour set last.
        if (this.showValues) {
          String str = (String)this.labels.elementAt(i + this.scrollOffset);

          if (str.equals("0"))
            g.setColor(this.valueColors[0]);
          else if (str.equals("1"))
            g.setColor(this.valueColors[1]);
          else if (str.equals("2")) {
            g.setColor(this.valueColors[2]);
          }
          g.fillRect(this.x + this.width - this.padding - 20, this.itemTop + i * Fonts.TextFont.getHeight() + 3, 16, 12);
        }
      }
    }
  }

  /**
   * Keys 12 and 13 move the cursor up and down by one. clampCursor receives the size of the
   * current tab.
   */
  protected final void onKeyPressed(int key)
  {
    switch (key)
    {
    case 12:
      this.cursor -= 1; clampCursor(this.items[this.currentTab].size()); break;
    case 13:
      this.cursor += 1; clampCursor(this.items[this.currentTab].size()); break;
    }
  }

  /**
   * The icon is loaded once and then reused. If loading fails, goldIcon stays null and no icon is
   * drawn.
   */
  public final void enableExtras(boolean enabled)
  {
    this.showExtras = enabled;
    if ((enabled) && (this.goldIcon == null))
      try {
        this.goldIcon = Image.createImage("/obj/gold.png");
      } catch (IOException e) { e.printStackTrace(); }
  }
}
