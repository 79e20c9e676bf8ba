/*
 * Runs a three-field masked change-password form; the constructor stacks the fields and activates
 * the first. Keys 12 and 13 move focus, deactivating one field and activating the next in a cycle,
 * other keys type into the focused field, and update ticks only that field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The change-password form: old, new and repeated new password, each masked. Up and down move
 * between the fields; other keys type into the focused one.
 */
public final class PasswordScreen {

    private static final String[] LABELS = {"Mật khẩu cũ", "Mật khẩu mới", "Nhập lại"};
    private final String title;
    private T9TextBox[] fields = new T9TextBox[3];
    private int focus = 0;

    public PasswordScreen(String title) {
        // A null or empty title falls back to the default heading.
        this.title = title == null || title.length() == 0 ? "Đổi mật khẩu" : title;
        int w = Display.width - 100;
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new T9TextBox("", 20, 2);
            // Rows sit 35 px apart from centerY - 50, leaving 100 px of width for the label
            // column.
            fields[i].setBounds(90, Display.centerY - 50 + i * 35, w, 25, 0, Display.width, Display.height);
        }
        fields[0].activate();
    }

    public final void handleKey(int key, int charCode) {
        if (key == 12 || key == 13) {
            fields[focus].active = false;
            // Adding length - 1 steps backward without a negative modulo: from focus 0, key 12
            // gives (0 + 2) % 3 = 2, and key 13 from 2 wraps to 0.
            focus = (focus + (key == 13 ? 1 : fields.length - 1)) % fields.length;
            fields[focus].activate();
            return;
        }
        fields[focus].handleKey(key, charCode);
    }

    /** The three texts: old, new, repeated. */
    public final String[] getFields() {
        return new String[] {fields[0].getText(), fields[1].getText(), fields[2].getText()};
    }

    public final void update() {
        fields[focus].update();
    }

    public final void paint(Graphics g) {
        int top = Display.centerY - 80;
        g.setColor(Display.colors[3]);
        g.fillRoundRect(5, top, Display.width - 10, 150, 16, 16);
        g.setColor(Display.colors[0]);
        g.drawRoundRect(5, top, Display.width - 10, 150, 16, 16);
        Fonts.SmallFont.drawString(g, title, Display.centerX, top + 6, 1);
        for (int i = 0; i < fields.length; i++) {
            // Each label is drawn 5 px below its field's top.
            Fonts.TextFont.drawString(g, LABELS[i], 85, fields[i].y + 5, 2);
            fields[i].paint(g);
        }
    }

    public final void release() {
        for (int i = 0; i < fields.length; i++) {
            fields[i].destroy();
        }
    }
}
