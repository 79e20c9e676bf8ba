/*
 * Turns map exit events into screen and network actions, and builds screens from numeric type
 * codes. onExit relies on the screen passed to the package constructor, while the public
 * no-argument constructor leaves that field null. createByType is static and needs no instance.
 */
package unnamed;

public class CommandHandler
  implements MapController
{
  private GameScreen2 screen;

  CommandHandler(GameScreen2 screen)
  {
    this.screen = screen;
  }

  public CommandHandler()
  {
  }
  
	public final void onExit(int exitIndex)
	{
		// Exit 10 sends a dungeon request and moves the player up twice. Exit 4 enters another map
		// and relays action 22. Other exits do nothing.
		switch (exitIndex)
		{
		case 10:
			this.screen.dialog.show(Strings.get(1), true);
			Network.prepare();
			Network.sendDungeonRequest(GameScreen2.dungeonId);
			GameScreen2.player.moveUp();
			GameScreen2.player.moveUp();
			break;
		case 4:
			screen.enterMap(1, 2);
			GameScreen2.beginLoading();
			GameScreen2.relayAction(screen, (short) 22);
			break;
		}
	}

  /**
   * Types 4, 5 and 6 all build a GameScreen2 that receives the type. Type 25 returns the shared
   * LuckyCycleScreen instance. Unknown types return null.
   */
  public static Core.Screen createByType(short type)
  {
    switch (type)
    {
      case 18:
    	  return new LoginWaitScreen();
      case 20:
    	  return new MainScreen();
      case 21:
    	  return new MapSelectScreen();
      case 22:
    	  return new LoadingScreen();
      case 23:
    	  return new GameScreen();
      case 0:
    	  return new StartScreen();
      case 5:
    	  return new GameScreen2(type);
      case 6:
    	  return new GameScreen2(type);
      case 4:
    	  return new GameScreen2(type);
      case 24:
    	  return new LuckyWheel();
      case 25:
    	  return LuckyCycleScreen.getInstance();
      default:
    	  return null;
    }
  }
}
