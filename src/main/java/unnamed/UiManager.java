package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The avatars and bubbles of the map screen, drawn in depth order around the local player:
 * paintBack draws the avatars standing behind the player, paintMiddle the player, paintFront the
 * avatars in front and then the bubbles.
 */
public final class UiManager {
	private static UiManager instance;
	private Pet player;
	private Vector sprites = new Vector();
	private Vector bubbles = new Vector();

	private UiManager() {
	}

	public static UiManager getInstance() {
		if (instance == null) {
			instance = new UiManager();
		}
		return instance;
	}

	/** Empty for a new map. */
	public void reset() {
		player = null;
		sprites.removeAllElements();
		bubbles.removeAllElements();
	}

	/** The local player. */
	public void addPlayer(Pet pet) {
		player = pet;
	}

	/** Another player's avatar. */
	public void addSprite(Pet pet) {
		if (!sprites.contains(pet)) {
			sprites.addElement(pet);
		}
	}

	public void removeSprite(MapObject sprite) {
		sprites.removeElement(sprite);
	}

	public void addBubble(SpeechBubble bubble) {
		bubbles.addElement(bubble);
	}

	/** The bubble anchored at x, y, or null. */
	public SpeechBubble findAt(int x, int y) {
		for (int i = 0; i < bubbles.size(); i++) {
			SpeechBubble b = (SpeechBubble) bubbles.elementAt(i);
			if (b.x == x && b.y == y) {
				return b;
			}
		}
		return null;
	}

	public void update() {
		for (int i = 0; i < bubbles.size(); i++) {
			((SpeechBubble) bubbles.elementAt(i)).update();
		}
	}

	private static int depth(Pet p) {
		return p.getY() + p.getZ();
	}

	/** Draws the visible avatars whose depth is below (front false) or not below (front true) the player's, nearest last. */
	private void paintSprites(Graphics g, int offsetX, int offsetY, boolean front) {
		int limit = player == null ? Integer.MAX_VALUE : depth(player);
		int n = sprites.size();
		Pet[] list = new Pet[n];
		int count = 0;
		for (int i = 0; i < n; i++) {
			Pet p = (Pet) sprites.elementAt(i);
			if (p.active && (depth(p) < limit) != front) {
				int k = count++;
				while (k > 0 && depth(list[k - 1]) > depth(p)) {
					list[k] = list[k - 1];
					k--;
				}
				list[k] = p;
			}
		}
		for (int i = 0; i < count; i++) {
			list[i].paint(g, offsetX, offsetY);
		}
	}

	public void paintBack(Graphics g, int offsetX, int offsetY) {
		paintSprites(g, offsetX, offsetY, false);
	}

	public void paintMiddle(Graphics g, int offsetX, int offsetY) {
		if (player != null) {
			player.paint(g, offsetX, offsetY);
		}
	}

	public void paintFront(Graphics g, int offsetX, int offsetY) {
		paintSprites(g, offsetX, offsetY, true);
		for (int i = 0; i < bubbles.size(); i++) {
			((SpeechBubble) bubbles.elementAt(i)).paint(g, offsetX, offsetY);
		}
	}

	public void destroy() {
		reset();
	}
}
