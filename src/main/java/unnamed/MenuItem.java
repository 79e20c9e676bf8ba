package unnamed;

/**
 * One row of a list: an id the caller acts on and the text shown.
 */
public class MenuItem {

    protected final int id;
    protected final int kind;
    protected final String text;
    /** True for rows that switch on and off; false for rows with a value. */
    protected final boolean toggle;

    public MenuItem(Panel owner, int id, String text) {
        this.id = id;
        this.kind = 0;
        this.text = text;
        this.toggle = false;
    }

    public MenuItem(PickMenu owner, int id, int kind, String text, boolean toggle) {
        this.id = id;
        this.kind = kind;
        this.text = text;
        this.toggle = toggle;
    }

    public final int getId() {
        return id;
    }

    public final int getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }
}
