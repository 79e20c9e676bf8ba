package unnamed;

/**
 * Small helpers: array fill and number texts with '.' between thousands (1.234.567).
 */
public final class BooleanUtil {

    public static void fill(boolean[] a, boolean v) {
        for (int i = 0; i < a.length; i++) {
            a[i] = v;
        }
    }

    public static String format(long n) {
        String s = String.valueOf(n < 0 ? -n : n);
        StringBuffer b = new StringBuffer();
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (i > 0 && (len - i) % 3 == 0) {
                b.append('.');
            }
            b.append(s.charAt(i));
        }
        return n < 0 ? "-" + b.toString() : b.toString();
    }

    public static String formatNumber(long n) {
        return format(n);
    }

    /** Formats a number given as text; text that is not a number is returned as it is. */
    public static String formatNumber(String s) {
        try {
            return format(Long.parseLong(s.trim()));
        } catch (Exception e) {
            return s;
        }
    }

    public static String formatMoney(String s) {
        return formatNumber(s);
    }

    public static String formatAmount(long n) {
        return format(n);
    }
}
