package unnamed;

final class ResetAction
  implements Action
{
  /**
   * The arena argument is not kept; execute needs no state.
   */
  ResetAction(ArenaMap paramArenaMap)
  {
  }

  public final void execute()
  {
    Network.prepare();
    Network.sendResetRequest(2);
  }
}
