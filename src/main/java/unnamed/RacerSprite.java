package unnamed;

/**
 * Builds the pet an avatar shows once it owns one (bought, or listed with the player): the same
 * PetFactory sprite that runs on the pet race track, here kept beside its owner.
 */
public final class RacerSprite {

	private RacerSprite() {
	}

	/** A sprite of pet type for owner, standing on its first frame. */
	public static PetFactory create(Pet owner, byte type) {
		PetFactory sprite = PetFactory.create(owner, type);
		sprite.reset();
		sprite.setSpeed(1);
		return sprite;
	}
}
