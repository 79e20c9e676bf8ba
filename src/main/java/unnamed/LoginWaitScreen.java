package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen 18: a login the server holds back (-5 with its last flag off) waits here until the
 * server lets it on (-7 with 1 opens the map select screen). The right soft key gives up and
 * goes back to the login screen.
 */
public class LoginWaitScreen extends Core.Screen {

	int dots;

	public void init() {
		dots = 0;
	}

	public void update() {
		dots = (dots + 1) % 40;
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		Font f = Font.getDefaultFont();
		g.setFont(f);
		g.setColor(0xFFFFFF);
		String text = Strings.get(1);
		for (int i = 0; i < dots / 10; i++) {
			text += ".";
		}
		g.drawString(text, width >> 1, height >> 1, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString(Strings.get(9), width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	public void handleKey(int key) {
		if (key == 20) {
			NetworkSession.disconnect();
			changeScreen((short) 20);
		}
	}

	public void release() {
	}
}
