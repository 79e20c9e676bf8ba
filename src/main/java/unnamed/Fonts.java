package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The shared text styles. TextFont is the plain body text; SmallFont is the bold row and tab
 * text; the others are titles, soft keys and coloured notices.
 */
public final class Fonts {

    public static final FontFace TextFont = new FontFace(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x000000);
    public static final FontFace SmallFont = new FontFace(Font.STYLE_BOLD, Font.SIZE_SMALL, 0x000000);
    public static final FontFace BigFont = new FontFace(Font.STYLE_BOLD, Font.SIZE_LARGE, 0x000000);
    public static final FontFace TitleFont = new FontFace(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFFFFFF);

    public static final FontFace normal = TextFont;
    public static final FontFace highlight = new FontFace(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFFFF);
    public static final FontFace small = new FontFace(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x000000);
    public static final FontFace bold = new FontFace(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFFFF);
    public static final FontFace regular = TextFont;
    public static final FontFace text = small;
    public static final FontFace fontBase = TextFont;
    public static final FontFace fontSmallBold = SmallFont;
    public static final FontFace fontSoftkey = bold;
    public static final FontFace fontYellow = new FontFace(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFF00);

    /** Left-pads n with zeros to the given number of digits: pad(7, 4) is "0007". */
    public static String pad(int n, int digits) {
        String s = String.valueOf(n);
        while (s.length() < digits) {
            s = "0" + s;
        }
        return s;
    }

    /** Splits s at every occurrence of sep; empty pieces are kept. */
    public static String[] split(String s, String sep) {
        Vector parts = new Vector();
        int start = 0;
        int i;
        while ((i = s.indexOf(sep, start)) >= 0) {
            parts.addElement(s.substring(start, i));
            start = i + sep.length();
        }
        parts.addElement(s.substring(start));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }
}
