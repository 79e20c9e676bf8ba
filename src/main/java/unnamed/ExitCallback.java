/*
 * When performed, shows string 1 on the owner's screen, then resets the network and logs out.
 */
package unnamed;

final class ExitCallback implements Action {

	private final GameHost owner;
	
	
	ExitCallback(GameHost owner){
		this.owner = owner;
	}
	
	public final void perform(){
		GameHost.getScreen(owner).show(Strings.get(1), true);
		Network.reset();
		Network.logout();
	}
}
