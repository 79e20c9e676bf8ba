package Core;

/**
 * The objects the whole client shares: the canvas, the screen manager, the debug overlays and
 * the played-time limit the login reports.
 */
public final class App {

	public static GameCanvas canvas;
	public static ScreenManager manager;

	public static boolean showClock;
	public static boolean showFps;
	public static boolean showMemory;

	public static boolean playTimeLimited;
	public static long playedHours;

	private App() {
	}

	/** The login reports the time played today in minutes. */
	public static void setPlayedTime(int minutes) {
		playedHours = minutes / 60;
	}
}
