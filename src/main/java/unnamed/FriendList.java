package unnamed;

/**
 * The private-chat partners: each message goes to the partner's tab in the map screen's chat
 * panel (direction 0 sent, 1 received) and a received one makes the mail icon blink unless the
 * chat is open. A partner whose looks are unknown needs an update (-493 brings them).
 */
public final class FriendList {

	public final void addRequest(int id, String name, String text, int direction) {
		GameScreen2.tabList.openTab(id, name, text, direction);
		if (direction == 1 && (GameScreen2.instance == null || !GameScreen2.instance.isChatOpen())) {
			GameScreen2.mailVisible = true;
		}
	}

	public final boolean needsUpdate(int id) {
		return GameScreen2.tabList.isIdUnused(id);
	}

	public final void addFriend(Pet pet) {
		GameScreen2.tabList.addSprite(pet);
	}
}
