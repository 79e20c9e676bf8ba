/*
 * Keeps one player's profile for a six-tab panel and lets the map screen act on the selected item.
 * The setters replace the text, stat and title data wholesale. Worn and bag items live in two
 * Vectors that pass items back and forth: wearing into an occupied slot, taking off, and taking
 * from the bag. After each change, clamp keeps the per-tab selection in range. handleKey changes
 * the tab or the selection, paint draws only the open tab, and getSelectedItemId and
 * getSelectedSlot report the selection to callers.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Character panel of a player with six tabs (left/right switch): 0 info, 1 stats, 2 pet,
 * 3 titles, 4 worn items, 5 bag. Up/down move in the item tabs. The map screen acts on the
 * selection (take off, use, discard, show or hide the pet) for the own character only.
 */
public final class PlayerInfoPanel {
	/**
	 * TABS.length (six) is the modulus of handleKey's tab cycling; INFO and STATS are labels
	 * indexed in step with the five-entry info and stats arrays.
	 */
	private static final String[] TABS = { "Th\u00f4ng tin", "Ch\u1ec9 s\u1ed1", "Th\u00fa c\u01b0ng", "Danh hi\u1ec7u", "Trang b\u1ecb", "H\u00e0nh trang" };
	private static final String[] INFO = { "", "ID", "C\u1ea5p", "Kinh nghi\u1ec7m", "Ti\u1ec1n" };
	private static final String[] STATS = { "Ki\u1ec3u t\u00f3c", "M\u00e1u t\u1ed1i \u0111a", "Huy hi\u1ec7u", "Th\u00fa c\u01b0ng", "M\u00e1u" };

	private Pet owner;
	private String[] info = { "", "", "", "", "" };
	private int[] stats = new int[5];
	private String[][] titles = new String[0][0];
	private int[] titleValues = new int[0];
	private Vector equipped = new Vector();
	private Vector bag = new Vector();
	private int tab = 0;
	/**
	 * One selection index per tab, but only entries 4 and 5 are used; clamp keeps them between 0
	 * and count minus 1, and at 0 for an empty list.
	 */
	private int[] selected = new int[6];
	private int petStatus;
	private final int x = 8;
	private final int y = 26;
	/**
	 * x=8 with width minus 16 leaves 8 px on each side; y=26 with height minus 56 leaves 30 px
	 * below the panel.
	 */
	private final int w = Core.Screen.width - 16;
	private final int h = Core.Screen.height - 56;

	public PlayerInfoPanel(Pet owner) {
		this.owner = owner;
		// The pet status is copied only for the own character; for anyone else it stays 0 until
		// updatePetStatus is called, and 0 paints the second text of tab 2.
		if (owner != null && owner == GameScreen2.player) {
			petStatus = GameScreen2.petStatus;
		}
		if (owner != null) {
			info[0] = owner.getName();
		}
	}

	/**
	 * Puts an item id into the avatar's slot for its category (false: not a worn category).
	 */
	public static boolean wear(Pet pet, int category, int itemId) {
		switch (category) {
			case 2: pet.setStrength(itemId); break;
			case 3: pet.setAgility(itemId); break;
			case 4: pet.setHairId(itemId); break;
			case 5: pet.setStamina(itemId); break;
			case 6: pet.setHpTarget(itemId); break;
			case 7:
			// Categories 7 and 20 both go to setVitality, which is why slot() folds 20 into 7.
			case 20: pet.setVitality(itemId); break;
			case 12: pet.setHatId(itemId); break;
			case 13: pet.setWeaponId(itemId); break;
			case 21: pet.setLuck(itemId); break;
			case 22: pet.setIntelligence(itemId); break;
			default: return false;
		}
		return true;
	}

	/** The avatar slot of a category: 7 and 20 share one (as in wear). */
	private static int slot(int category) {
		return category == 20 ? 7 : category;
	}

	public final void setInfo(String name, String id, String level, String experience, String money) {
		info = new String[] { name, id, level, experience, money };
	}

	public final void setStats(int hairStyle, int maxHealth, int badges, int pet, int health) {
		stats = new int[] { hairStyle, maxHealth, badges, pet, health };
	}

	public final void setPetProfiles(String[][] titles, int[] values) {
		this.titles = titles == null ? new String[0][0] : titles;
		this.titleValues = values == null ? new int[0] : values;
	}

	/**
	 * A worn item; one already worn in the same slot goes back to the bag.
	 */
	public final void addEquipped(ItemEntry item) {
		if (item == null) {
			return;
		}
		// Walks backwards so that removeElementAt does not shift an unvisited element into index
		// i; for example, a worn category-7 item is moved to the bag when a category-20 item
		// arrives, because both map to slot 7.
		for (int i = equipped.size() - 1; i >= 0; i--) {
			ItemEntry old = (ItemEntry) equipped.elementAt(i);
			if (slot(old.category) == slot(item.category) && old != item) {
				equipped.removeElementAt(i);
				bag.addElement(old);
			}
		}
		equipped.addElement(item);
		clamp();
	}

	public final void addItem(ItemEntry item) {
		if (item != null) {
			bag.addElement(item);
		}
	}

	private static ItemEntry find(Vector list, int itemId) {
		for (int i = 0; i < list.size(); i++) {
			ItemEntry e = (ItemEntry) list.elementAt(i);
			if (e.id == itemId) {
				return e;
			}
		}
		return null;
	}

	/** The worn or bag item with that id (the list of the open tab first). */
	public final ItemEntry getItem(int itemId) {
		// The open tab's list is searched first, so an id present in both lists resolves to the
		// copy the player is looking at.
		ItemEntry e = find(tab == 5 ? bag : equipped, itemId);
		return e != null ? e : find(tab == 5 ? equipped : bag, itemId);
	}

	/** Takes a worn item off: it leaves the worn list and goes back to the bag. */
	public final void removeItem(ItemEntry item) {
		// removeElement returns false for an item that is not worn, so nothing is added to the bag
		// in that case.
		if (item != null && equipped.removeElement(item)) {
			bag.addElement(item);
		}
		clamp();
	}

	/** Removes the bag item with that id and returns it (null when absent). */
	public final ItemEntry takeItem(int itemId) {
		ItemEntry e = find(bag, itemId);
		if (e != null) {
			bag.removeElement(e);
		}
		clamp();
		return e;
	}

	public final int getMode() {
		return tab;
	}

	public final String getOwnerName() {
		return info[0] == null ? "" : info[0];
	}

	public final int getSelectedTab() {
		return tab;
	}

	private Vector list() {
		// Tabs 0 to 3 have no list, so current() is null there and the selected id and slot are
		// -1.
		return tab == 4 ? equipped : tab == 5 ? bag : null;
	}

	private ItemEntry current() {
		Vector v = list();
		// Guards against a stale or empty index, for example an empty bag where selected[5] is 0
		// but size is 0.
		if (v == null || selected[tab] < 0 || selected[tab] >= v.size()) {
			return null;
		}
		return (ItemEntry) v.elementAt(selected[tab]);
	}

	public final int getSelectedItemId() {
		ItemEntry e = current();
		return e == null ? -1 : e.id;
	}

	/** The category (slot) of the selected item. */
	public final int getSelectedSlot() {
		ItemEntry e = current();
		return e == null ? -1 : e.category;
	}

	public final int getPetStatus() {
		return petStatus;
	}

	/**
	 * Sets the same field as updatePetStatus.
	 */
	public final void setQuantity(int status) {
		petStatus = status;
	}

	public final void updatePetStatus(int status) {
		petStatus = status;
	}

	public final int getCount(int whichTab) {
		return whichTab == 4 ? equipped.size() : whichTab == 5 ? bag.size() : 0;
	}

	/**
	 * Example: the bag holds 3 items with selected[5]=2 and takeItem removes one, so n=2 and the
	 * selection becomes 1; with n=0 it first becomes -1, then 0.
	 */
	private void clamp() {
		for (int t = 4; t <= 5; t++) {
			int n = getCount(t);
			if (selected[t] >= n) {
				selected[t] = n - 1;
			}
			if (selected[t] < 0) {
				selected[t] = 0;
			}
		}
	}

	public final void handleKey(int key) {
		if (key == 14 || key == 4) {
			// Adding length-1 before the modulo steps back without going negative: tab 0 gives
			// (0+5)%6 = 5.
			tab = (tab + TABS.length - 1) % TABS.length;
		} else if (key == 15 || key == 6) {
			tab = (tab + 1) % TABS.length;
		} else if (list() != null && list().size() > 0) {
			int n = list().size();
			if (key == 12 || key == 2) {
				selected[tab] = (selected[tab] + n - 1) % n;
			} else if (key == 13 || key == 8) {
				selected[tab] = (selected[tab] + 1) % n;
			}
		}
	}

	public final void paint(Graphics g) {
		ItemListPanel.drawFrame(g, x, y, w, h);
		Fonts.fontBase.drawString(g, "< " + TABS[tab] + " >", x + (w >> 1), y + 6, 1);
		int top = y + 26;
		int lh = 18;
		if (tab == 0) {
			if (owner != null) {
				// The figure drawn is a new Pet built from owner and positioned each frame, so
				// owner's own position is never set here.
				Pet figure = new Pet(owner);
				figure.setPosition(x + w - 40, top + 4);
				figure.paint(g, 0, 0);
			}
			for (int i = 0; i < info.length; i++) {
				// INFO[0] is empty, so the name row has no label.
				String label = INFO[i].length() > 0 ? INFO[i] + ": " : "";
				Fonts.fontBase.drawString(g, label + (info[i] == null ? "" : info[i]), x + 8, top + i * lh, 0);
			}
		} else if (tab == 1) {
			for (int i = 0; i < stats.length; i++) {
				Fonts.fontBase.drawString(g, STATS[i] + ": " + stats[i], x + 8, top + i * lh, 0);
			}
		} else if (tab == 2) {
			String text = petStatus > 0 ? "Hi\u1ec7n" : "\u1ea8n";
			Fonts.fontBase.drawString(g, TABS[2] + ": " + text, x + 8, top, 0);
		} else if (tab == 3) {
			int row = 0;
			for (int i = 0; i < titles.length; i++) {
				for (int j = 0; titles[i] != null && j < titles[i].length; j++) {
					// Only title group 2 gets a value, taken from titleValues at the same column j
					// when it exists; row keeps counting across groups, so rows stack without
					// gaps.
					String v = i == 2 && j < titleValues.length ? "  " + titleValues[j] : "";
					Fonts.fontBase.drawString(g, titles[i][j] + v, x + 8, top + (row++) * lh, 0);
				}
			}
		} else {
			Vector v = list();
			// The list area is the panel height minus 110, at least one row; first keeps the
			// selection on the last visible row, for example selected 7 and rows 5 give first 3,
			// showing rows 3 to 7.
			int rows = Math.max(1, (h - 110) / ItemListPanel.ROW);
			int first = Math.max(0, selected[tab] - rows + 1);
			for (int i = first; i < v.size() && i < first + rows; i++) {
				ItemListPanel.drawRow(g, (ItemEntry) v.elementAt(i), x + 4, top + (i - first) * ItemListPanel.ROW, w - 8, i == selected[tab]);
			}
			ItemEntry e = current();
			if (e != null) {
				// The details box fills the bottom 74 px of the panel, under the list.
				ItemListPanel.drawDetails(g, e, x + 4, y + h - 74, w - 8, 70);
			}
		}
	}

	/**
	 * After this call, the item tabs are empty and tab 0 paints no figure.
	 */
	public final void destroy() {
		equipped.removeAllElements();
		bag.removeAllElements();
		owner = null;
	}
}
