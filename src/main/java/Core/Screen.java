package Core;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen. ScreenManager calls init() when the screen is shown, update() and
 * paint() once a frame, handleKey() for each key and release() when it is left.
 */
public abstract class Screen {

	/** Size of the canvas; the screens lay out for 240x320. */
	public static int width = 240;
	public static int height = 320;
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	/** The part of the canvas that shows the map, set by setViewport. */
	public int viewWidth;
	public int viewHeight;

	protected Screen() {
	}

	public abstract void init();

	public abstract void update();

	public abstract void paint(Graphics g);

	public abstract void handleKey(int key);

	public abstract void release();

	/** The view is w x h less a bottom bar of the given height. */
	public void setViewport(int w, int h, int bottomBar) {
		viewWidth = w;
		viewHeight = h - bottomBar;
	}

	/** Shows another screen from the next frame on. */
	public static void changeScreen(short id) {
		App.manager.navigate(id, false);
	}

	public void exitGame() {
		GMain.exit();
	}

	/** align: 0 left, 1 centre, 2 right of x; y is the top. */
	public void drawText(Graphics g, String text, int x, int y, int align, int color) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(color);
		int anchor = align == 1 ? Graphics.HCENTER : (align == 2 ? Graphics.RIGHT : Graphics.LEFT);
		g.drawString(text, x, y, anchor | Graphics.TOP);
	}
}
