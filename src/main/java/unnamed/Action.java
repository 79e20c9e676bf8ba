package unnamed;

/**
 * What a menu entry does when it is chosen: the NPC menu's action item calls perform().
 */
public interface Action {
	void perform();
}
