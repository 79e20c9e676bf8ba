package unnamed;

/**
 * One contact of the contact list: id, name, level and whether the player is online.
 */
public final class ContactEntry {
	public final ContactList bag;
	public final int id;
	public String name;
	public int level;
	public boolean online;

	public ContactEntry(ContactList bag, int id, String name, int level, boolean online) {
		this.bag = bag;
		this.id = id;
		this.name = name;
		this.level = level;
		this.online = online;
	}

	public final String getLabel() {
		return (name == null ? "ID " + id : name) + (level > 0 ? "  Lv " + level : "");
	}
}
