package unnamed;

/**
 * State of the loading screen (LoadingScreen, screen 22): the label it shows and whether the
 * load it stands for still leads into the map screen.
 */
public final class LoadingState {

	public static String pendingLabel;
	static boolean open;

	private LoadingState() {
	}

	/** Another screen takes over (a card table was joined): the loading screen stops waiting. */
	public static void close() {
		open = false;
	}
}
