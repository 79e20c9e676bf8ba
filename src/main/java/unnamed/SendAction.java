/*
 * Buys the item selected in the owning ArenaMap, passing 2 to buyShopItem.
 */
package unnamed;

final class SendAction
  implements Action
{
  private final ArenaMap owner;

  SendAction(ArenaMap owner)
  {
    this.owner = owner;
  }

  public final void perform()
  {
    GameScreen2.buyShopItem(ArenaMap.getSelectedItem(this.owner), 2);
  }
}
