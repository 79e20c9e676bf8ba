package unnamed;

/**
 * Listener of the local player on every map: while the player walks, the position goes to the
 * server every few steps (the other players see the walk step by step) and the nearby-player
 * marker follows; when the walk stops, the screen reports the final position.
 */
public final class WalkListener {
	/** Steps between two position reports while walking. */
	private static final int REPORT_STEPS = 6;
	private final GameScreen2 screen;
	private int steps;

	public WalkListener(GameScreen2 screen) {
		this.screen = screen;
	}

	void onStep(Pet pet) {
		if (++steps >= REPORT_STEPS) {
			steps = 0;
			Network.newPacket();
			Network.sendPosition(pet.getX(), pet.getY());
		}
		screen.findNearbyPlayer();
	}

	void onStop(Pet pet) {
		steps = 0;
		screen.checkInteraction();
		screen.findNearbyPlayer();
	}
}
