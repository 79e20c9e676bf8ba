package unnamed;

/**
 * One chat line in a tab. side 0 is drawn on the left, 1 on the right.
 */
public final class Bubble {

    public final int id;
    public final String text;
    public final int side;

    public Bubble(MessageList owner, int id, String text, int side) {
        this.id = id;
        this.text = text == null ? "" : text;
        this.side = side;
    }
}
