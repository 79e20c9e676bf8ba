package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An NPC standing on a map: a 22 x 34 figure at its first position (top-left corner), with its
 * image /NPC/&lt;id&gt;.png drawn over it when there is one. It turns toward the player.
 */
public final class NpcSprite {
	private final byte id;
	private final Image image;
	private final int x;
	private final int y;
	private boolean above;
	private boolean facingLeft;
	private int tick;

	public NpcSprite(byte id, Image image, int[][] positions) {
		this.id = id;
		this.image = image;
		this.x = positions[0][0];
		this.y = positions[0][1];
	}

	public int getY() {
		return y;
	}

	/** Set: drawn in front of the player (the NPC stands lower on the screen). */
	public void setAbove(boolean above) {
		this.above = above;
	}

	public boolean isAbove() {
		return above;
	}

	public void update(Pet player) {
		facingLeft = player.getX() < x;
		tick = (tick + 1) & 31;
	}

	public void paint(Graphics g, int offsetX, int offsetY) {
		int sx = x + offsetX;
		int sy = y + offsetY + (tick < 16 ? 0 : 1);
		g.setColor(0x202020);
		g.fillArc(sx + 1, y + offsetY + 30, 20, 6, 0, 360);
		g.setColor(0x806040 + (id & 7) * 0x101010);
		g.fillRect(sx + 4, sy + 14, 14, 16);
		g.setColor(0xF0C8A0);
		g.fillArc(sx + 4, sy, 14, 14, 0, 360);
		g.setColor(0);
		g.fillRect(facingLeft ? sx + 7 : sx + 13, sy + 5, 2, 2);
		if (image != null) {
			g.drawImage(image, sx + 11, y + offsetY + 34, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
