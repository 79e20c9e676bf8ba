package unnamed;

/**
 * Fixed spots of the farm map (501): the chicken coop inside the small-animal pen and the milk
 * bucket inside the cow pen (see Monster's pen limits).
 */
public final class Layout {
	public static final PetTarget chickenPos = new PetTarget(200, 96);
	public static final PetTarget milkPos = new PetTarget(560, 96);

	private Layout() {
	}
}
