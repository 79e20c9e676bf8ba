package Core;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The first start builds the canvas and the screen manager and shows screen 0;
 * later starts (after a pause) only show the canvas again.
 */
public class GMain extends MIDlet {

	public static MIDlet gMidlet;

	public GMain() {
		gMidlet = this;
	}

	protected void startApp() {
		if (App.canvas == null) {
			App.canvas = new GameCanvas();
			App.manager = new ScreenManager();
			App.manager.navigate((short) 0, false);
			App.canvas.start();
		}
		javax.microedition.lcdui.Display.getDisplay(this).setCurrent(App.canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (App.canvas != null) {
			App.canvas.stop();
		}
	}

	/** Ends the MIDlet: stops the loop, then releases the current screen and tells the host. */
	public static void exit() {
		if (App.canvas != null) {
			App.canvas.stop();
		}
		Screen last = App.manager == null ? null : App.manager.displayable;
		if (last != null) {
			App.manager.displayable = null;
			last.release();
		}
		if (gMidlet != null) {
			((GMain) gMidlet).destroyApp(true);
			gMidlet.notifyDestroyed();
		}
	}
}
