package unnamed;

/**
 * Player options and session values shared by the screens. showName / showWay mirror the stored
 * settings "showName" / "showway" (1 on, 0 off).
 */
public final class GameConfig {

  /** The farm shown is the player's own. */
  public static boolean isLocal = true;
  /** Owner of the farm shown. */
  public static int playerId;
  public static int showName = 1;
  public static int showWay = 1;
  public static String userName;
  /** The map whose background is shown (611 = the login screen's park). */
  public static int mapId;

  private GameConfig() {
  }

  /** The path if such a resource exists, otherwise "" (no background image). */
  public static String pathIfPresent(String path) {
    java.io.InputStream in = GameConfig.class.getResourceAsStream(path);
    if (in == null) {
      return "";
    }
    try {
      in.close();
    } catch (java.io.IOException e) {
      Log.print("CONFIG", path + ": " + e);
    }
    return path;
  }

  public static void setMapId(int id) {
    mapId = id;
  }
}
