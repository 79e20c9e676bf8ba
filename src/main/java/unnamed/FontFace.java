package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text style: an lcdui font with a colour. Anchors are 0 left, 1 centre, 2 right; y is the top
 * of the text.
 */
public final class FontFace {

    private final int face;
    private final int style;
    private final int size;
    private final int color;
    private Font font = null;
    private Hashtable widths = new Hashtable();

    public FontFace(int style, int size, int color) {
        this.face = Font.FACE_SYSTEM;
        this.style = style;
        this.size = size;
        this.color = color;
    }

    private Font font() {
        if (font == null) {
            font = Font.getFont(face, style, size);
        }
        return font;
    }

    public final int getHeight() {
        return font().getHeight();
    }

    /** Distance between the tops of two wrapped lines. */
    public final int lineHeight() {
        return font().getHeight() + 2;
    }

    public final int stringWidth(String s) {
        Integer w = (Integer) widths.get(s);
        if (w != null) {
            return w.intValue();
        }
        return font().stringWidth(s);
    }

    public final int getWidth(String s) {
        return stringWidth(s);
    }

    /** Keeps the width of a text drawn every frame so it is measured once. */
    public final void cacheText(String s) {
        if (s != null && widths.get(s) == null) {
            if (widths.size() > 64) {
                widths.clear();
            }
            widths.put(s, new Integer(font().stringWidth(s)));
        }
    }

    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        if (s == null) {
            return;
        }
        int a = Graphics.TOP | Graphics.LEFT;
        if (anchor == 1) {
            a = Graphics.TOP | Graphics.HCENTER;
        } else if (anchor == 2) {
            a = Graphics.TOP | Graphics.RIGHT;
        }
        g.setColor(color);
        g.setFont(font());
        g.drawString(s, x, y, a);
    }

    public final void paint(Graphics g, String s, int x, int y, int anchor) {
        drawString(g, s, x, y, anchor);
    }

    public final String[] wrap(String s, int maxWidth) {
        return wrapText(s, maxWidth);
    }

    /**
     * Breaks the text into lines no wider than maxWidth: '|' and '\n' always break, words move
     * to the next line whole, and a word wider than a line is cut.
     */
    public final String[] wrapText(String s, int maxWidth) {
        Vector lines = new Vector();
        if (s == null) {
            s = "";
        }
        int start = 0;
        int len = s.length();
        for (int i = 0; i <= len; i++) {
            if (i == len || s.charAt(i) == '|' || s.charAt(i) == '\n') {
                wrapLine(s.substring(start, i), maxWidth, lines);
                start = i + 1;
            }
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    private void wrapLine(String s, int maxWidth, Vector lines) {
        String line = "";
        int i = 0;
        while (i < s.length()) {
            int end = s.indexOf(' ', i);
            if (end < 0) {
                end = s.length();
            }
            String word = s.substring(i, end);
            String tryLine = line.length() == 0 ? word : line + " " + word;
            if (stringWidth(tryLine) <= maxWidth) {
                line = tryLine;
            } else {
                if (line.length() > 0) {
                    lines.addElement(line);
                }
                // A word wider than the line is cut at the last character that fits.
                while (word.length() > 1 && stringWidth(word) > maxWidth) {
                    int cut = word.length() - 1;
                    while (cut > 1 && stringWidth(word.substring(0, cut)) > maxWidth) {
                        cut--;
                    }
                    lines.addElement(word.substring(0, cut));
                    word = word.substring(cut);
                }
                line = word;
            }
            i = end + 1;
        }
        lines.addElement(line);
    }
}
