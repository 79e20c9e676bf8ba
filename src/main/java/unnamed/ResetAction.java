package unnamed;

final class ResetAction
  implements Action
{
  /**
   * The arena argument is not kept; perform needs no state.
   */
  ResetAction(ArenaMap arena)
  {
  }

  public final void perform()
  {
    Network.prepare();
    Network.sendResetRequest(2);
  }
}
