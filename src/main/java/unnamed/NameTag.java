package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The name written under an avatar. The position is the avatar's top-left corner plus 20 px down,
 * as the callers set it; the text is centred on the avatar's 22 px wide body.
 */
public final class NameTag {
	private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public String text;
	public int color = 0xFFFFFF;
	private int x;
	private int y;
	private boolean visible;

	public NameTag(String text) {
		this.text = text;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		if (!visible || text == null) {
			return;
		}
		g.setFont(FONT);
		int cx = x + 11 + offsetX;
		int ty = y + 16 + offsetY;
		g.setColor(0);
		g.drawString(text, cx + 1, ty + 1, Graphics.TOP | Graphics.HCENTER);
		g.setColor(color);
		g.drawString(text, cx, ty, Graphics.TOP | Graphics.HCENTER);
	}
}
