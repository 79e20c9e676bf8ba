package unnamed;

import Core.GMain;

/**
 * Where the game server is: the MIDlet application properties Server-Host and Server-Port
 * (set in the jar manifest or the JAD). hosts[0] / ports[0] are used when no server list
 * has been received.
 */
public final class ServerConfig {

  public static String[] hosts = {""};
  public static int[] ports = {0};

  private ServerConfig() {
  }

  /** Reads the properties again (Network.reset calls this). */
  public static void load() {
    if (GMain.gMidlet == null) {
      return;
    }
    String host = GMain.gMidlet.getAppProperty("Server-Host");
    String port = GMain.gMidlet.getAppProperty("Server-Port");
    if (host != null && host.trim().length() > 0) {
      hosts = new String[] {host.trim()};
    }
    if (port != null) {
      try {
        ports = new int[] {Integer.parseInt(port.trim())};
      } catch (NumberFormatException e) {
        Log.print("CONFIG", "bad Server-Port " + port);
      }
    }
  }
}
