/*
 * A menu item that also stores three integers, lo, hi and extra, taken from its constructor
 * arguments.
 */
package unnamed;

public final class BonusItem extends MenuItem {
   int lo;
   int hi;
   int extra;

   public BonusItem(PickMenu menu, int id, int kind, String text, boolean flag, int lo, int hi, int ignored1, int ignored2, int extra) {
      super(menu, id, kind, text, false);
      this.lo = lo;
      this.hi = hi;
      this.extra = extra;
   }
}
