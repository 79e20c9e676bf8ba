package unnamed;

/**
 * A point in map coordinates: a walk target, a portal, or a label anchor.
 */
public final class PetTarget {
	public int x;
	public int y;

	public PetTarget(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
