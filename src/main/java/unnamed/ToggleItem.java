/*
 * A menu item holding an enabled flag that each new instance starts as false.
 */
package unnamed;

public final class ToggleItem extends MenuItem {
   boolean enabled = false;

   public ToggleItem(PickMenu menu, int id, int kind, String text, boolean flag, boolean initial) {
      super(menu, id, kind, text, true);
      this.enabled = false;
   }
}
