package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * items holds Drawable objects only, since itemAt and paint cast every element.
 */
public class ItemList {

    public String[] labels;
    protected Vector items = new Vector();
    public static int counter = 0;
    private boolean visible = false;

    /**
     * Returns the number of items in the list.
     */
    public final int size() {
        return items.size();
    }

    /**
     * Returns the item at a specific index.
     */
    public final Drawable itemAt(int index) {
        return (Drawable) items.elementAt(index);
    }

    public void clear() {
        items.removeAllElements();
    }

    public void paint(Graphics g) {
        // Painted in insertion order, so later items draw over earlier ones.
        for (int i = 0; i < items.size(); i++) {
            ((Drawable) items.elementAt(i)).paint(g);
        }
    }
}
