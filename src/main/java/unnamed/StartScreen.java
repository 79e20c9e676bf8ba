/*
 * Draws the MIDlet name on black for FRAMES updates, then moves to screen 20; a key only shortens
 * the wait.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen 0, the first one: a short splash, then the login screen (20). Any key skips it.
 */
public class StartScreen extends Core.Screen {

	static final int FRAMES = 15;
	int frame;

	public void init() {
		frame = 0;
	}

	public void update() {
		// The 15th update switches; frame keeps rising afterwards, so == fires just once.
		if (++frame == FRAMES) {
			changeScreen((short) 20);
		}
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(0xFFFFFF);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		String name = Core.GMain.gMidlet == null ? null : Core.GMain.gMidlet.getAppProperty("MIDlet-Name");
		g.drawString(name == null ? "" : name, width >> 1, height >> 1, Graphics.HCENTER | Graphics.BASELINE);
	}

	public void handleKey(int key) {
		// The next update then reaches FRAMES; the guard stops a late key from pulling frame back.
		if (frame < FRAMES - 1) {
			frame = FRAMES - 1;
		}
	}

	public void release() {
	}
}
