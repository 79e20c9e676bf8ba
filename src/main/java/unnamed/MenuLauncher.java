/*
 * Keeps the current user name and password in statics and sends a two-value message through the
 * network session.
 */
package unnamed;

public final class MenuLauncher {
	public static String userName;
	public static String currentPassword;
	
	public static void launchMenu(int n, int n2) {
		Message packet = new Message(429, 8);
		Dispatcher.write(n, packet);
		Dispatcher.write(n2, packet);
		NetworkSession.send(packet);
	}
}
