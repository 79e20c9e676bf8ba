package unnamed;

/**
 * Owner of an ExitCallback: the message box that shows the wait text while logging out.
 */
public final class GameHost {
	private final MessageBox screen;

	public GameHost(MessageBox screen) {
		this.screen = screen;
	}

	static MessageBox getScreen(GameHost host) {
		return host.screen;
	}
}
