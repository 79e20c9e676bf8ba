package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The quick-phrase picker of the card tables: a list of ready phrases; the chosen one goes into
 * the chat line.
 */
public final class PhrasePicker {

    private static final String[] PHRASES = {"Chào cả nhà!", "Nhanh lên nào!", "Chơi hay quá!",
            "Xin lỗi, mạng chậm", "Ván nữa nhé?", "Cảm ơn!", "Hẹn gặp lại!"};

    public boolean visible = false;
    private OptionMenu list = new OptionMenu();

    public PhrasePicker() {
        list.setItems(PHRASES);
        list.setPosition((Display.width - list.width) >> 1, (Display.height - list.height) >> 1);
    }

    public final void handleKey(int key) {
        list.handleKey(key);
    }

    public final String getSelection() {
        return list.getSelectedText();
    }

    public final void paint(Graphics g) {
        list.visible = visible;
        list.paint(g);
    }

    public final void dispose() {
        visible = false;
        list.release();
    }
}
