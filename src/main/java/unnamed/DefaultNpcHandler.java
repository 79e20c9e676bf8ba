package unnamed;

/**
 * The action of an NPC the game knows nothing about: it says so.
 */
public final class DefaultNpcHandler implements Action {
	private final GameScreen2 screen;

	public DefaultNpcHandler(GameScreen2 screen) {
		this.screen = screen;
	}

	public void perform() {
		screen.showTimedMessage("NPC này chưa có hoạt động", 1500, false);
	}
}
