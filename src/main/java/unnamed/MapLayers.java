package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scenery layers of the login background (map 611): a far layer that scrolls at half the
 * map's speed, an object layer and a near layer that scrolls faster, each repeated across the
 * screen with its bottom on the ground line. Images: /mapobj/congvien/layer0.png .. layer2.png.
 */
public final class MapLayers {
	private static MapLayers instance;
	private Image[] layers;
	private int groundY = 320;

	private MapLayers() {
	}

	public static MapLayers getInstance() {
		if (instance == null) {
			instance = new MapLayers();
		}
		return instance;
	}

	public void load() {
		layers = new Image[3];
		for (int i = 0; i < layers.length; i++) {
			try {
				layers[i] = Image.createImage("/mapobj/congvien/layer" + i + ".png");
			} catch (Exception e) {
				layers[i] = null;
			}
		}
	}

	/** layer i drawn from screen x = offsetX * speed / 2, repeated over the screen width. */
	private void paintLayer(Graphics g, int i, int offsetX, int offsetY, int speed) {
		if (layers == null || layers[i] == null) {
			return;
		}
		Image img = layers[i];
		int w = img.getWidth();
		int x = (offsetX * speed / 2) % w;
		if (x > 0) {
			x -= w;
		}
		for (; x < Core.Screen.width; x += w) {
			g.drawImage(img, x, groundY + offsetY, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	public void paintBackground(Graphics g, int offsetX, int offsetY) {
		paintLayer(g, 0, offsetX, offsetY, 1);
	}

	public void paintObjects(Graphics g, int offsetX, int offsetY) {
		paintLayer(g, 1, offsetX, offsetY, 2);
	}

	public void paintForeground(Graphics g, int offsetX, int offsetY) {
		paintLayer(g, 2, offsetX, offsetY, 3);
	}

	public void release() {
		layers = null;
		instance = null;
	}
}
