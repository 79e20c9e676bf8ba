package unnamed;

/**
 * A map controller: GameScreen2 calls onExit with the index of the exit area the player stands
 * on (exit 0, the bus stop, is handled by the screen itself in normal play).
 */
public interface MapController {
	void onExit(int exitIndex);
}
