package unnamed;

import java.util.Vector;

/**
 * The SMS numbers and syntaxes the server sends in -14 (SmsSyntax and SmsConfig were one
 * thing): 14 strings, in pairs of number and text prefix. [0]/[1] account activation,
 * [2]/[3] gem purchase, [8]/[9] the login menu's SMS, [10]..[13] other top-ups. The table is
 * kept in Storage under the selected key, so it is known before the next login.
 */
public final class SmsConfig {

  private static String key = "piSMSSyntax";
  private static String[] values;

  private SmsConfig() {
  }

  /** Chooses the Storage key the table is kept under. */
  public static void select(String storageKey) {
    if (!storageKey.equals(key)) {
      values = null;
    }
    key = storageKey;
  }

  /** Replaces the table and stores it ('\n'-separated). */
  public static void setAll(String[] all) {
    values = all;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < all.length; i++) {
      if (i > 0) {
        sb.append('\n');
      }
      sb.append(all[i] == null ? "" : all[i]);
    }
    Storage.putString(key, sb.toString());
  }

  /** Entry i, or null if unknown or empty. */
  public static String get(int i) {
    if (values == null) {
      load();
    }
    if (values == null || i < 0 || i >= values.length) {
      return null;
    }
    String v = values[i];
    return v == null || v.length() == 0 ? null : v;
  }

  private static void load() {
    String stored = Storage.getString(key);
    if (stored == null) {
      return;
    }
    Vector parts = new Vector();
    int start = 0;
    while (true) {
      int end = stored.indexOf('\n', start);
      if (end < 0) {
        parts.addElement(stored.substring(start));
        break;
      }
      parts.addElement(stored.substring(start, end));
      start = end + 1;
    }
    values = new String[parts.size()];
    parts.copyInto(values);
  }
}
