/*
 * Lists shop goods under an avatar and can dress the avatar in the selected good. The entries come
 * from ItemListPanel.present, and the model is a Pet built from the player. handleKey moves the
 * selection with wrap-around, scrolls the visible window to follow it, and calls tryOn. tryOn uses
 * PlayerInfoPanel.wear on the model and records the worn id in shownId. paint performs the first
 * try-on lazily while shownId is still -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Salon and try-on shop: the avatar on top, the goods below. In tryOnMode the avatar (a copy of
 * the player) wears the selected good, so the player sees it before buying.
 */
public final class SalonPanel {
	public boolean tryOnMode = false;
	private ItemEntry[] entries;
	private Pet model;
	private int selected = 0;
	private int top = 0;
	/**
	 * Stays -1 until a wear succeeds; paint uses -1 as the cue to try on the current good.
	 */
	private int shownId = -1;
	private final int x = 8;
	private final int y = 26;
	private final int w = Core.Screen.width - 16;
	private final int h = Core.Screen.height - 56;
	private final int avatarH = 90;

	public SalonPanel(ItemEntry[] list, Pet player) {
		entries = ItemListPanel.present(list);
		if (player != null) {
			model = new Pet(player);
		}
	}

	private ItemEntry current() {
		return selected >= 0 && selected < entries.length ? entries[selected] : null;
	}

	public final int getSelectedItemId() {
		ItemEntry e = current();
		return e == null ? -1 : e.id;
	}

	public final int getPrimaryPrice() {
		ItemEntry e = current();
		return e == null ? 0 : e.goldPrice;
	}

	public final int getSecondaryPrice() {
		ItemEntry e = current();
		return e == null ? 0 : e.coinPrice;
	}

	/** The item id the avatar wears for the selected good's slot (-1 before any try-on). */
	public final int getShownId() {
		return shownId;
	}

	public final void handleKey(int key) {
		// With no goods, the wrap arithmetic would pick index -1, so keys are ignored.
		if (entries.length == 0) {
			return;
		}
		if (key == 12 || key == 2) {
			selected = selected > 0 ? selected - 1 : entries.length - 1;
		} else if (key == 13 || key == 8) {
			selected = selected < entries.length - 1 ? selected + 1 : 0;
		}
		int rows = rows();
		// Keeps the selection in the window: with rows 4, top 0 and selection 4, top becomes 1;
		// wrapping to 0 sets top back to 0.
		if (selected < top) {
			top = selected;
		}
		if (selected >= top + rows) {
			top = selected - rows + 1;
		}
		tryOn();
	}

	private int rows() {
		// Rows fit under the avatar box: the panel height minus 90 minus 8, divided by the row
		// height, at least 1.
		return Math.max(1, (h - avatarH - 8) / ItemListPanel.ROW);
	}

	private void tryOn() {
		ItemEntry e = current();
		if (!tryOnMode || model == null || e == null) {
			return;
		}
		// wear returns false for categories without a slot, and then shownId keeps the previous
		// id.
		if (PlayerInfoPanel.wear(model, e.category, e.id)) {
			shownId = e.id;
		}
	}

	public final void paint(Graphics g) {
		// If try-on is off or wear fails, shownId stays -1 and this is retried on every frame.
		if (shownId == -1) {
			tryOn();
		}
		ItemListPanel.drawFrame(g, x, y, w, h);
		g.setColor(0xC6EEFD);
		g.fillRoundRect(x + 4, y + 4, w - 8, avatarH - 4, 10, 10);
		if (model != null) {
			model.setPosition(x + (w >> 1) - 11, y + avatarH - 44);
			model.paint(g, 0, 0);
		}
		int rows = rows();
		for (int i = top; i < entries.length && i < top + rows; i++) {
			ItemListPanel.drawRow(g, entries[i], x + 4, y + avatarH + 4 + (i - top) * ItemListPanel.ROW, w - 8, i == selected);
		}
		// The clip is left set to the panel, so it limits whatever is drawn after this call.
		g.setClip(x, y, w, h);
	}

	public final void destroy() {
		entries = new ItemEntry[0];
		model = null;
	}
}
