package Core;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.KeyState;

/**
 * The one full-screen canvas. Its loop runs the screen manager, hands queued keys to the
 * current screen, then updates and paints it, about 15 frames a second.
 *
 * Key codes the screens get: 0-9 digits, 10 '*', 11 '#', 12 up, 13 down, 14 left, 15 right,
 * 16 clear, 17 any other character (a QWERTY letter; its character code is KeyState.lastKey),
 * 18 fire, 19 left soft key, 20 right soft key.
 */
public final class GameCanvas extends Canvas implements Runnable {

	public int fontHeight;
	public int softKeyHeight;

	private static final int FRAME_MS = 66;
	private final int[] codes = new int[32];
	private final int[] raws = new int[32];
	private int head;
	private int count;
	private volatile boolean running;
	/** Frames run since the start. */
	private int frame;
	private int fpsFrame;
	private int fps;
	private long fpsTime;

	public GameCanvas() {
		setFullScreenMode(true);
		fontHeight = Font.getDefaultFont().getHeight();
		softKeyHeight = fontHeight + 4;
		sizeChanged(getWidth(), getHeight());
	}

	protected void sizeChanged(int w, int h) {
		if (w > 0 && h > 0) {
			Screen.width = Screen.screenWidth = w;
			Screen.height = Screen.screenHeight = h;
		}
	}

	void start() {
		running = true;
		Thread t = new Thread(this);
		t.start();
	}

	void stop() {
		running = false;
	}

	/** Forgets keys not yet handed on and the keys held down. */
	public synchronized void clearKeys() {
		count = 0;
		KeyState.clear();
	}

	/** Maps a MIDP key code to the screens' code; -1 for a key they don't use. */
	public int toCode(int keyCode) {
		if (keyCode >= '0' && keyCode <= '9') {
			return keyCode - '0';
		}
		if (keyCode == '*') {
			return 10;
		}
		if (keyCode == '#') {
			return 11;
		}
		if (keyCode == -6) {
			return 19;
		}
		if (keyCode == -7) {
			return 20;
		}
		if (keyCode == -8 || keyCode == 8) {
			return 16;
		}
		if (keyCode >= 32 && keyCode < 127) {
			return 17;
		}
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return -1;
		}
		switch (action) {
			case UP:
				return 12;
			case DOWN:
				return 13;
			case LEFT:
				return 14;
			case RIGHT:
				return 15;
			case FIRE:
				return 18;
			default:
				return -1;
		}
	}

	protected void keyPressed(int keyCode) {
		int code = toCode(keyCode);
		if (code < 0) {
			return;
		}
		KeyState.press(code);
		synchronized (this) {
			if (count < codes.length) {
				int i = (head + count) % codes.length;
				codes[i] = code;
				raws[i] = keyCode;
				count++;
			}
		}
	}

	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		int code = toCode(keyCode);
		if (code >= 0) {
			KeyState.release(code);
		}
	}

	/** One frame: pending screen switch, queued keys, update; then a repaint. */
	public void step() {
		App.manager.tick();
		Screen screen;
		// Read again for each key: a key may end the MIDlet (the screen is then gone).
		while ((screen = App.manager.displayable) != null) {
			int code;
			synchronized (this) {
				if (count == 0) {
					break;
				}
				code = codes[head];
				KeyState.lastKey = raws[head];
				head = (head + 1) % codes.length;
				count--;
			}
			// Under the lock messages are handled under: a reply comes before or after the key's handler.
			synchronized (ScreenManager.class) {
				screen.handleKey(code);
			}
		}
		screen = App.manager.displayable;
		if (screen != null) {
			screen.update();
		}
		frame++;
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			try {
				step();
				repaint();
				serviceRepaints();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			long left = FRAME_MS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(left > 5 ? left : 5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected void paint(Graphics g) {
		Screen screen = App.manager == null ? null : App.manager.displayable;
		if (screen == null) {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			return;
		}
		try {
			screen.paint(g);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		paintOverlays(g);
	}

	private void paintOverlays(Graphics g) {
		long now = System.currentTimeMillis();
		if (now - fpsTime >= 1000) {
			fps = frame - fpsFrame;
			fpsFrame = frame;
			fpsTime = now;
		}
		String line = "";
		if (App.showClock) {
			Calendar c = Calendar.getInstance();
			int m = c.get(Calendar.MINUTE);
			line += c.get(Calendar.HOUR_OF_DAY) + ":" + (m < 10 ? "0" : "") + m + " ";
		}
		if (App.showFps) {
			line += fps + "fps ";
		}
		if (App.showMemory) {
			line += (Runtime.getRuntime().freeMemory() >> 10) + "/" + (Runtime.getRuntime().totalMemory() >> 10) + "K";
		}
		if (line.length() > 0) {
			g.setFont(Font.getDefaultFont());
			g.setColor(0xFFFF00);
			g.drawString(line, 2, getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
		}
	}
}
