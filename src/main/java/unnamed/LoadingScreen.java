package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen 22, the loading screen between areas: shows LoadingState.pendingLabel and a bar,
 * then opens the map screen (4), which builds the map that GameState names.
 */
public class LoadingScreen extends Core.Screen {

	static final int FRAMES = 12;
	int frame;

	public void init() {
		frame = 0;
		LoadingState.open = true;
	}

	public void update() {
		if (frame < FRAMES) {
			frame++;
			if (frame == FRAMES && LoadingState.open) {
				changeScreen((short) 4);
			}
		}
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		Font f = Font.getDefaultFont();
		g.setFont(f);
		g.setColor(0xFFFFFF);
		String label = LoadingState.pendingLabel == null ? "..." : LoadingState.pendingLabel;
		g.drawString(label, width >> 1, (height >> 1) - f.getHeight() - 4, Graphics.HCENTER | Graphics.TOP);
		g.drawRect((width >> 1) - 60, height >> 1, 120, 8);
		g.fillRect((width >> 1) - 58, (height >> 1) + 2, 116 * frame / FRAMES, 5);
	}

	public void handleKey(int key) {
	}

	public void release() {
	}
}
