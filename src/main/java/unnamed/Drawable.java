package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything an ItemList can draw.
 */
public interface Drawable {

    void paint(Graphics g);
}
