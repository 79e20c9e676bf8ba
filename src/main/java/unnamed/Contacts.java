package unnamed;

/**
 * The contacts of the player (-186). Setting them opens the contact list on the map screen;
 * active tells that the list is on screen, so new mail then shows only in the banner.
 */
public final class Contacts {
	public static boolean active = false;
	private static Contacts instance = null;

	private int[] ids = new int[0];
	private String[] names = new String[0];

	public static Contacts getInstance() {
		if (instance == null) {
			instance = new Contacts();
		}
		return instance;
	}

	public final void setContacts(int[] ids, String[] names, int[] levels, int[] states) {
		this.ids = ids;
		this.names = names;
		boolean[] online = new boolean[ids.length];
		for (int i = 0; i < ids.length; i++) {
			online[i] = states[i] != 0;
		}
		if (GameScreen2.instance != null) {
			GameScreen2.instance.openItemBag(ids, names, levels, online);
		}
	}

	/** The name of a known contact, or null. */
	public final String nameOf(int id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return names[i];
			}
		}
		return null;
	}
}
