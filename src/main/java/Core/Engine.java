package Core;

import unnamed.KeyState;
import unnamed.PlayerData;

/**
 * Per-login state of the client. reset() clears what a previous login left behind.
 */
public class Engine {

	public static Engine instance = new Engine();

	public PlayerData playerData = new PlayerData();

	public void reset() {
		App.playTimeLimited = false;
		App.playedHours = 0;
		KeyState.clear();
		if (App.canvas != null) {
			App.canvas.clearKeys();
		}
	}
}
