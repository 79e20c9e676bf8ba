package unnamed;

final class ExitCallback implements Action {

	private final GameHost owner;
	
	
	ExitCallback(GameHost owner){
		this.owner = owner;
	}
	
	/**
	 * Shows string 1 on the owner's screen, then resets the network and logs out.
	 */
	public final void onConfirm(){
		GameHost.getScreen(owner).show(Strings.getString(1), true);
		Network.reset();
		Network.logout();
	}
}
