package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The text table. The resource holds an int count followed by that many writeUTF strings, one per
 * id. A missing id reads as "".
 */
public final class Strings {

    private static String[] table = new String[0];

    public static void load(String path, int count) {
        String[] loaded = new String[count];
        DataInputStream in = null;
        try {
            InputStream raw = Strings.class.getResourceAsStream(path);
            if (raw == null) {
                Log.print("Strings: missing " + path);
            } else {
                in = new DataInputStream(raw);
                int n = in.readInt();
                if (n > count) {
                    loaded = new String[n];
                }
                for (int i = 0; i < n; i++) {
                    loaded[i] = in.readUTF();
                }
            }
        } catch (Exception e) {
            Log.print("Strings: " + e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        table = loaded;
    }

    /**
     * Measures the given labels once with the soft-key font, which draws them every frame.
     */
    public static void preload(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            Fonts.bold.cacheText(get(ids[i]));
        }
    }

    public static String get(int id) {
        if (id < 0 || id >= table.length || table[id] == null) {
            return "";
        }
        return table[id];
    }
}
