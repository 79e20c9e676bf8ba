/*
 * Shows a scrolling list of item rows held in a compacted array, plus a details box for the
 * selected row on full panels. handleKey moves the selected index and shifts the top row so the
 * selection stays inside the visible window; paint then draws rows from top, a scroll thumb, and
 * the details. showShop builds the rows from parallel message arrays, asks the network for
 * pictures the item store lacks, and hands the list to the map screen. addItem makes matching rows
 * read their picture again. destroy empties the list, so later getters return their defaults.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolling list of item rows (shop goods, farm seeds and tools, lottery numbers). Up/down (or
 * 2/8) move the selection, left/right (or 4/6) move a page. A full panel (plain == false) also
 * shows the selected good's details under the list.
 */
public final class ItemListPanel {
	/**
	 * Row height in px; the count of visible rows and the scroll thumb are both derived from it.
	 */
	static final int ROW = 28;

	private final int type;
	private final boolean plain;
	private ItemEntry[] entries;
	private int selected = 0;
	private int top = 0;
	private boolean selectable = true;
	private boolean finished = false;
	private final int x = 8;
	private final int y = 26;
	private final int w = Core.Screen.width - 16;
	/**
	 * List height: the screen height minus the 26 px top offset and 30 px below.
	 */
	private final int h;

	public ItemListPanel(int type, ItemEntry[] list, boolean plain) {
		this.type = type;
		this.plain = plain;
		// Compacting out nulls lets isFinished, addItem and drawRow read every entry without a
		// null check.
		entries = present(list);
		h = Core.Screen.height - y - 30;
	}

	/** The entries of list that are not null, in order (none for a null list). */
	static ItemEntry[] present(ItemEntry[] list) {
		int n = 0;
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i] != null) {
				n++;
			}
		}
		ItemEntry[] out = new ItemEntry[n];
		n = 0;
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i] != null) {
				out[n++] = list[i];
			}
		}
		return out;
	}

	/**
	 * Builds a shop from a -102 message and opens it on the map screen. Shop 0 is the gift shop,
	 * 3 the fishing shop, 4 and 5 the try-on salon, 6 the beauty salon.
	 */
	public static void showShop(int shopId, int[] ids, int[] categories, String[] names, int[] gold, int[] coin, int[] levels, int[] durations, int[] quantities, int[] discounts, String[] expiry, String[] descriptions, int[] strB, int[] agiB, int[] intB, int[] vitB, int[] luckB, int[] icons) {
		// The arrays are parallel and read by index up to ids.length. The sell price passed is 0,
		// and only shops 4 and 5 allow try-on.
		ItemEntry[] list = new ItemEntry[ids.length];
		for (int i = 0; i < ids.length; i++) {
			list[i] = new ItemEntry(ids[i], names[i], categories[i], gold[i], coin[i], levels[i], durations[i], discounts[i], expiry[i], descriptions[i], strB[i], agiB[i], 0, intB[i], quantities[i], "Item", shopId == 4 || shopId == 5);
			// The constructor fills only bonus[0..2], so the last two bonuses are set here.
			list[i].bonus[3] = vitB[i];
			list[i].bonus[4] = luckB[i];
		}
		// Only ids above 0 with no stored picture are requested, each id once; those rows draw
		// without a picture until addItem resets them.
		int[] missing = ItemDatabase.get("Item").findMissing(ids);
		if (missing != null) {
			Network.requestMode = 1;
			Network.newPacket();
			Network.sendItemIds(missing);
		}
		// With no map screen the list is built and dropped.
		if (GameScreen2.instance != null) {
			GameScreen2.instance.openItemList(shopId, list);
		}
	}

	public final void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	private ItemEntry current() {
		// After destroy the list is empty, so selected 0 falls out of range and the getters return
		// -1 or 0.
		if (selected < 0 || selected >= entries.length) {
			return null;
		}
		return entries[selected];
	}

	public final int getSelectedItemId() {
		ItemEntry e = current();
		return e == null ? -1 : e.id;
	}

	/** The selected row's id: the seed or tool id on the farm panels. */
	public final int getSelectedIndex() {
		return getSelectedItemId();
	}

	/** The selected lottery number. */
	public final int getSelectedNumber() {
		return getSelectedItemId();
	}

	public final int getPrimaryPrice() {
		ItemEntry e = current();
		return e == null ? 0 : e.goldPrice;
	}

	public final int getSecondaryPrice() {
		ItemEntry e = current();
		return e == null ? 0 : e.coinPrice;
	}

	public final int getCategory() {
		ItemEntry e = current();
		return e == null ? -1 : e.category;
	}

	/** The selected row's category (16 marks goods the farm sells). */
	public final int getState() {
		return getCategory();
	}

	public final int getType() {
		return type;
	}

	public final int getCount() {
		return entries.length;
	}

	/**
	 * Closes the panel once every row is used up (counts of 0 or less); true when it is closed.
	 */
	public final boolean isFinished() {
		// Once finished is set it is never checked again. A count of -1 keeps the panel open, just
		// as a positive count does.
		if (!finished) {
			finished = true;
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].quantity > 0 || entries[i].quantity == -1) {
					finished = false;
				}
			}
		}
		return finished;
	}

	/** A picture for the item arrived: its rows read it again. */
	public final void addItem(int id) {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].id == id) {
				entries[i].reload();
			}
		}
	}

	public final void handleKey(int key) {
		int rows = visibleRows();
		if (key == 12 || key == 2) {
			// Single steps wrap around: up from row 0 goes to the last row. On an empty list this
			// gives -1, which is reset to 0 below.
			selected = selected > 0 ? selected - 1 : entries.length - 1;
		} else if (key == 13 || key == 8) {
			selected = selected < entries.length - 1 ? selected + 1 : 0;
		} else if (key == 14 || key == 4) {
			// Page steps clamp instead of wrapping: with 6 rows, selected 3 pages up to 0.
			selected = Math.max(0, selected - rows);
		} else if (key == 15 || key == 6) {
			selected = Math.min(entries.length - 1, selected + rows);
		}
		if (selected < 0) {
			selected = 0;
		}
		// Scrolls so the selection is visible: with 6 rows, moving to row 8 sets top to 3, showing
		// rows 3..8.
		if (selected < top) {
			top = selected;
		}
		if (selected >= top + rows) {
			top = selected - rows + 1;
		}
	}

	private int visibleRows() {
		// A full panel keeps 80 px for the 70 px details box. For a 320 px screen, h is 264,
		// giving 6 rows full and 9 plain.
		int listH = plain ? h - 8 : h - 80;
		return Math.max(1, listH / ROW);
	}

	public final void draw(Graphics g) {
		paint(g);
	}

	public final void paint(Graphics g) {
		drawFrame(g, x, y, w, h);
		int rows = visibleRows();
		for (int i = top; i < entries.length && i < top + rows; i++) {
			drawRow(g, entries[i], x + 4, y + 4 + (i - top) * ROW, w - 8, selectable && i == selected);
		}
		if (entries.length > rows) {
			g.setColor(0x555555);
			// The thumb length is rows/entries of the track, at least 6 px. With 6 rows and 12
			// entries it is 84 px, and top 6 puts it at offset 84, the bottom.
			int barH = Math.max(6, rows * ROW * rows / entries.length);
			g.fillRect(x + w - 4, y + 4 + (rows * ROW - barH) * top / Math.max(1, entries.length - rows), 2, barH);
		}
		ItemEntry e = current();
		if (!plain && e != null) {
			drawDetails(g, e, x + 4, y + h - 74, w - 8, 70);
		}
	}

	public final void close() {
		destroy();
	}

	public final void destroy() {
		entries = new ItemEntry[0];
		selected = 0;
		top = 0;
		finished = true;
	}

	// ---- drawing shared by the item panels ----

	static void drawFrame(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x82D813);
		g.fillRoundRect(x, y, w, h, 12, 12);
		g.setColor(0xFFFFFF);
		g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 12, 12);
		g.setColor(0x117A19);
		g.drawRoundRect(x, y, w, h, 12, 12);
	}

	static void drawRow(Graphics g, ItemEntry e, int x, int y, int w, boolean selected) {
		if (selected) {
			g.setColor(0xFA9100);
			g.fillRoundRect(x, y, w, ROW - 2, 8, 8);
		}
		Image img = e.getImage();
		int textX = x + 4;
		if (img != null) {
			// Only the top-left 24x24 of the picture is drawn, and the name then starts 30 px in.
			g.drawRegion(img, 0, 0, Math.min(24, img.getWidth()), Math.min(24, img.getHeight()), 0, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
			textX = x + 30;
		}
		Fonts.fontBase.drawString(g, e.name == null ? "" : e.name, textX, y + 6, 0);
		String right = priceText(e);
		if (right.length() > 0) {
			Fonts.fontBase.drawString(g, right, x + w - 4, y + 6, 2);
		}
	}

	static String priceText(ItemEntry e) {
		// Gold and coin prices are joined by " / ". Otherwise the sell price is shown, else a
		// count such as "x3", else nothing.
		StringBuffer s = new StringBuffer();
		if (e.goldPrice > 0) {
			s.append(e.goldPrice).append(" ").append(Strings.get(375));
		}
		if (e.coinPrice > 0) {
			if (s.length() > 0) {
				s.append(" / ");
			}
			s.append(e.coinPrice).append(" ").append(Strings.get(376));
		}
		if (s.length() == 0 && e.price > 0) {
			s.append(e.price);
		}
		if (s.length() == 0 && e.quantity > 1) {
			s.append("x").append(e.quantity);
		}
		return s.toString();
	}

	static void drawDetails(Graphics g, ItemEntry e, int x, int y, int w, int h) {
		g.setColor(0xDEDEDE);
		g.fillRoundRect(x, y, w, h, 8, 8);
		Vector lines = new Vector();
		StringBuffer head = new StringBuffer();
		if (e.level > 0) {
			head.append("Lv ").append(e.level).append("  ");
		}
		if (e.duration > 0) {
			head.append(e.duration).append(" ng\u00e0y  ");
		}
		if (e.discount > 0) {
			head.append("-").append(e.discount).append("%");
		}
		if (e.dateText != null) {
			head.append(" HSD ").append(e.dateText);
		}
		lines.addElement(head.toString());
		if (e.description != null && e.description.length() > 0) {
			String[] wrapped = Fonts.fontBase.wrap(e.description, w - 8);
			for (int i = 0; wrapped != null && i < wrapped.length; i++) {
				lines.addElement(wrapped[i]);
			}
		}
		StringBuffer bonus = new StringBuffer();
		for (int i = 0; i < e.bonus.length; i++) {
			if (e.bonus[i] > 0) {
				bonus.append("+").append(e.bonus[i]).append(" ");
			}
		}
		lines.addElement(bonus.toString());
		int lh = 15;
		// Lines stop before they would overflow the box: with h 70 and 15 px lines, 4 fit because
		// 5*15 is 75.
		for (int i = 0; i < lines.size() && (i + 1) * lh <= h; i++) {
			Fonts.fontBase.drawString(g, (String) lines.elementAt(i), x + 4, y + 2 + i * lh, 0);
		}
	}
}
