package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One row of an item list: a bag or worn item, a shop good, a farm seed or tool, or a plain
 * numbered row. The picture comes from the item store named by store ("Item" unless given).
 */
public final class ItemEntry {
	public int id;
	public int ownerId;
	public String name;
	public int category;
	public int quantity;
	public String dateText;
	public Object extra;
	public int price;
	public int state;
	public int goldPrice;
	public int coinPrice;
	public int level;
	public int duration;
	public int discount;
	public String description;
	public int[] bonus = new int[5];
	public String store = "Item";
	public boolean canTryOn;
	public int color = -1;
	private Image image;
	private boolean imageLoaded;

	/**
	 * A bag or worn item of a player: its date text (null = none), price, slot category and
	 * state.
	 */
	public ItemEntry(int id, int ownerId, String name, int quantity, String dateText, Object extra, int price, int category, int state) {
		this.id = id;
		this.ownerId = ownerId;
		this.name = name;
		this.quantity = quantity;
		this.dateText = dateText;
		this.extra = extra;
		this.price = price;
		this.category = category;
		this.state = state;
	}

	/**
	 * A plain row with a label only (the lottery numbers), drawn in the given palette colour.
	 */
	public ItemEntry(int id, String name, int category, int color) {
		this.id = id;
		this.name = name;
		this.category = category;
		this.color = color;
		this.imageLoaded = true;
	}

	/**
	 * A shop or farm good: prices, level, duration, discount, expiry, description, stat bonuses,
	 * sell price, count, its picture store and whether it can be tried on.
	 */
	public ItemEntry(int id, String name, int category, int goldPrice, int coinPrice, int level, int duration, int discount, String expiry, String description, int strengthBonus, int agilityBonus, int price, int intelligenceBonus, int quantity, String store, boolean canTryOn) {
		this.id = id;
		this.name = name;
		this.category = category;
		this.goldPrice = goldPrice;
		this.coinPrice = coinPrice;
		this.level = level;
		this.duration = duration;
		this.discount = discount;
		this.dateText = expiry;
		this.description = description;
		this.bonus[0] = strengthBonus;
		this.bonus[1] = agilityBonus;
		this.bonus[2] = intelligenceBonus;
		this.price = price;
		this.quantity = quantity;
		if (store != null) {
			this.store = store;
		}
		this.canTryOn = canTryOn;
	}

	/**
	 * The picture, read once from the store; reload() forgets it after new pictures arrive.
	 */
	public final Image getImage() {
		if (!imageLoaded) {
			image = ItemDatabase.get(store).getImage(id);
			imageLoaded = image != null;
		}
		return image;
	}

	public final void reload() {
		imageLoaded = false;
		image = null;
	}
}
