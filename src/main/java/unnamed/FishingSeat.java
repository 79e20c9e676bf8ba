package unnamed;

/**
 * One seat of a fishing room (an element of FishingRoom.slots): who holds it and its rod.
 * bitten: a fish has bitten in this round; fishing: the round's line is still out.
 */
public final class FishingSeat {
	public boolean occupied;
	public boolean bitten;
	public boolean fishing;
	public final FishingRod rod = new FishingRod();

	/** The seat is free again: no rod, no round. */
	final void clear() {
		occupied = false;
		bitten = false;
		fishing = false;
		rod.setState((byte) -1);
	}
}
