package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The pick room: one row per room (code, players) and a bet row. Fire on a room picks it; left
 * and right on the bet row change the bet between the picked room's minimum and ten times it.
 * The menu stays locked until a room that is not full is picked.
 */
public final class PickMenu {

    /** Players a room holds. */
    public static final int ROOM_SIZE = 4;

    private int[] codes;
    private int[] players;
    private Vector rows = new Vector();
    private BonusItem betRow;
    private int cursor = 0;
    private int picked = -1;
    private int bet = 0;

    public PickMenu(int[] codes, int[] types, int[] players, int[] bets) {
        this.codes = codes;
        this.players = players;
        for (int i = 0; i < codes.length; i++) {
            rows.addElement(new ToggleItem(this, i, types[i],
                    "Phòng " + codes[i] + " (" + players[i] + "/" + ROOM_SIZE + ") " + BooleanUtil.format(bets[i]),
                    true, false));
        }
        int lo = bets.length > 0 ? bets[0] : 0;
        betRow = new BonusItem(this, codes.length, 0, "Cược", false, lo, lo * 10, 0, 0, lo);
        rows.addElement(betRow);
        bet = lo;
        this.bets = bets;
    }

    private int[] bets;

    /** Packs a room index and the room id into the one int the pick request carries. */
    public static int encode(int selection, int roomId) {
        return roomId * 1000 + selection;
    }

    public final void handleKey(int key) {
        int n = rows.size();
        switch (key) {
            case 12:
                cursor = cursor > 0 ? cursor - 1 : n - 1;
                break;
            case 13:
                cursor = cursor < n - 1 ? cursor + 1 : 0;
                break;
            case 14:
            case 15:
                if (rows.elementAt(cursor) == betRow) {
                    int step = betRow.lo > 0 ? betRow.lo : 1;
                    bet += key == 15 ? step : -step;
                    if (bet < betRow.lo) {
                        bet = betRow.hi;
                    } else if (bet > betRow.hi) {
                        bet = betRow.lo;
                    }
                }
                break;
            case 18:
                if (cursor < codes.length) {
                    pick(cursor);
                }
                break;
            default:
                break;
        }
    }

    private void pick(int index) {
        for (int i = 0; i < codes.length; i++) {
            ((ToggleItem) rows.elementAt(i)).enabled = i == index;
        }
        picked = index;
        betRow.lo = bets[index];
        betRow.hi = bets[index] * 10;
        if (bet < betRow.lo || bet > betRow.hi) {
            bet = betRow.lo;
        }
    }

    /** Locked while no room is picked or the picked room is full. */
    public final boolean isLocked() {
        return picked < 0 || players[picked] >= ROOM_SIZE;
    }

    public final int getSelection() {
        return picked;
    }

    public final int getBet() {
        return bet;
    }

    public final void paint(Graphics g) {
        if (codes == null) {
            return;
        }
        int rh = Fonts.TextFont.getHeight() + 4;
        int w = Display.width - 30;
        int h = rows.size() * rh + 12;
        int x = 15;
        int y = Math.max(2, (Display.height - 22 - h) >> 1);
        g.setColor(Display.colors[3]);
        g.fillRoundRect(x, y, w, h, 12, 12);
        g.setColor(Display.colors[0]);
        g.drawRoundRect(x, y, w, h, 12, 12);
        for (int i = 0; i < rows.size(); i++) {
            int ry = y + 6 + i * rh;
            if (i == cursor) {
                g.setColor(Display.colors[4]);
                g.fillRoundRect(x + 3, ry, w - 6, rh, 6, 6);
            }
            MenuItem item = (MenuItem) rows.elementAt(i);
            String s = item.getText();
            if (item == betRow) {
                s = s + ": < " + BooleanUtil.format(bet) + " >";
            } else {
                g.setColor(Display.colors[0]);
                g.drawRect(x + 8, ry + (rh - 10) / 2, 9, 9);
                if (((ToggleItem) item).enabled) {
                    g.fillRect(x + 10, ry + (rh - 10) / 2 + 2, 6, 6);
                }
            }
            Fonts.TextFont.drawString(g, s, x + 22, ry + 2, 0);
        }
    }

    public final void destroy() {
        rows.removeAllElements();
        codes = null;
    }
}
