package unnamed;

import java.util.Vector;

/**
 * One chat tab: the partner's id and name and the lines exchanged, oldest first.
 */
public final class ListEntry {

    /** Older lines are dropped beyond this many. */
    private static final int MAX_BUBBLES = 30;

    public final int id;
    public final String label;
    public boolean seen = true;
    public Vector bubbles = new Vector();

    public ListEntry(MessageList owner, int id, String label, int unused) {
        this.id = id;
        this.label = label;
    }

    public final void addBubble(Bubble b) {
        bubbles.addElement(b);
        if (bubbles.size() > MAX_BUBBLES) {
            bubbles.removeElementAt(0);
        }
    }

    /** The line at index, or null when there is none. */
    public final Bubble getBubble(int index) {
        if (index < 0 || index >= bubbles.size()) {
            return null;
        }
        return (Bubble) bubbles.elementAt(index);
    }
}
