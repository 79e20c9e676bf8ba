package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The contact list on the map screen (state 13): one row per contact, online ones marked green.
 * Up/down move the selection.
 */
public final class ContactList {
	public Vector entries = new Vector();
	private int selected = 0;
	private int top = 0;
	private final int x = 8;
	private final int y = 26;
	private final int w = Core.Screen.width - 16;
	private final int h = Core.Screen.height - 56;
	private static final int ROW = 20;

	public ContactList() {
		Contacts.active = true;
	}

	/**
	 * Adds a contact known only by id (a friend request just accepted); its name is looked up
	 * among the known contacts and the players on the map.
	 */
	public final void addItem(int id) {
		for (int i = 0; i < entries.size(); i++) {
			if (((ContactEntry) entries.elementAt(i)).id == id) {
				return;
			}
		}
		String name = Contacts.getInstance().nameOf(id);
		if (name == null && PetManager.getInstance().findPetById(id) != null) {
			name = PetManager.getInstance().findPetById(id).getName();
		}
		entries.addElement(new ContactEntry(this, id, name, 0, true));
		Contacts.active = true;
	}

	private ContactEntry current() {
		return selected >= 0 && selected < entries.size() ? (ContactEntry) entries.elementAt(selected) : null;
	}

	public final int getSelectedId() {
		ContactEntry e = current();
		return e == null ? -1 : e.id;
	}

	public final String getSelectedName() {
		ContactEntry e = current();
		return e == null ? null : e.name == null ? "ID " + e.id : e.name;
	}

	public final void handleKey(int key) {
		int n = entries.size();
		if (n == 0) {
			return;
		}
		if (key == 12 || key == 2) {
			selected = (selected + n - 1) % n;
		} else if (key == 13 || key == 8) {
			selected = (selected + 1) % n;
		}
		int rows = (h - 8) / ROW;
		if (selected < top) {
			top = selected;
		}
		if (selected >= top + rows) {
			top = selected - rows + 1;
		}
	}

	public final void paint(Graphics g) {
		ItemListPanel.drawFrame(g, x, y, w, h);
		int rows = (h - 8) / ROW;
		for (int i = top; i < entries.size() && i < top + rows; i++) {
			ContactEntry e = (ContactEntry) entries.elementAt(i);
			int ry = y + 4 + (i - top) * ROW;
			if (i == selected) {
				g.setColor(0xFA9100);
				g.fillRoundRect(x + 4, ry, w - 8, ROW - 2, 8, 8);
			}
			g.setColor(e.online ? 0x22AA22 : 0x999999);
			g.fillArc(x + 8, ry + 5, 8, 8, 0, 360);
			Fonts.fontBase.drawString(g, e.getLabel(), x + 22, ry + 3, 0);
		}
	}

	/** Empties the list; the object stays for the next contents. */
	public final void destroy() {
		entries.removeAllElements();
		selected = 0;
		top = 0;
		Contacts.active = false;
	}
}
