/*
 * Console debug log: nothing prints unless enabled is set. Every other method either checks the
 * flag itself or forwards to print, so that one flag silences every call.
 */
package unnamed;

/**
 * Debug log on the console. Nothing is printed unless enabled.
 */
public final class Log {

  public static boolean enabled = false;

  private Log() {
  }

  public static void print(String text) {
    if (enabled) {
      System.out.println(text);
    }
  }

  public static void print(String tag, String text) {
    if (enabled) {
      System.out.println(tag + ": " + text);
    }
  }

  public static void debug(String text) {
    print("DEBUG", text);
  }

  public static void write(String text) {
    print(text);
  }

  public static void write(String tag, String text) {
    print(tag, text);
  }

  /**
   * Writes "[tag] text", whereas print writes "tag: text".
   */
  public static void writeTagged(String tag, String text) {
    if (enabled) {
      System.out.println("[" + tag + "] " + text);
    }
  }
}
