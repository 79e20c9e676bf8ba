/*
 * Stand-in server, lucky part: the lucky wheel (460 -> -460 cost and prizes, 437 -> -437 spin:
 * gems taken, a prize drawn by the rule below, gems paid), the pet race (461 status, left NPC
 * 1400 -> -440, race info 1405 -> -441, race bet 1403 -> -442 finishing order, winnings paid),
 * the group race rooms (right NPC 1401 -> -453, 441 -> -443 rooms, 445 join -> -445, 446 leave /
 * 1402 kick -> -446, 447 room bet -> -447, 448 ready -> -448, all ready -> -449 to the room,
 * 1404 finished -> -453 result), rankings and rewards (458 -> -458 / -459, 459 claim -> -459).
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class LuckyService extends Server.Service {

  static final int SPIN = 437, WHEEL = 460, STATUS = 461, HOST_LIST = 441, SELECT_HOST = 445, LEFT = 1400,
      RIGHT = 1401, LEAVE_HOST = 446, KICK = 1402, ROOM_BET = 447, RACE_BET = 1403, READY = 448, FINISHED = 1404,
      MENU = 458, REWARDS = 459, RACE_INFO = 1405;

  /** Gems one spin costs, and the six prizes (special, first .. fourth, consolation). */
  public static int spinCost = 10;
  public static int[] prizes = {1000, 500, 200, 100, 50, 20};
  /** Chance in 1000 of each prize; the rest is a miss. */
  public static int[] chances = {5, 15, 40, 80, 160, 250};
  /** Tests: the next spin's prize (-1 miss), or null to draw. */
  public static Integer nextPrize;
  /** Tests: the next race's finishing order (pet indexes), or null to draw. */
  public static int[] nextOrder;
  /** Tests: the next group race's winner (a member's name), or null to draw. */
  public static String nextWinner;
  /** A winning race bet pays this many times the stake. */
  public static int odds = 2;
  /** Pet sprite type the six racers use; a race every raceEveryMs. */
  public static int racerType = 1;
  public static long raceEveryMs = 300000;
  /** Rewards of the top three of the rankings. */
  public static long[] rankRewards = {10000, 5000, 2000};
  public static final int ROOM_SIZE = 4;

  /** A group race room; the first one in is its owner. */
  public static final class Room {
    final String name;
    final int number;
    public long bet = 1000;
    public final List<Server.Session> members = new ArrayList<Server.Session>();
    final List<Boolean> ready = new ArrayList<Boolean>();
    String lastResult;

    Room(String name, int number) {
      this.name = name;
      this.number = number;
    }
  }

  public static final List<Room> ROOMS = new ArrayList<Room>();
  private final Random random = new Random();
  private Server server;

  public void install(Server server) {
    this.server = server;
    ROOMS.clear();
    for (int i = 1; i <= 6; i++) {
      ROOMS.add(new Room("Nhom" + i, i));
    }
    int[] codes = {SPIN, WHEEL, STATUS, HOST_LIST, SELECT_HOST, LEFT, RIGHT, LEAVE_HOST, KICK, ROOM_BET, RACE_BET,
        READY, FINISHED, MENU, REWARDS, RACE_INFO};
    server.on(this, codes);
  }

  public void handle(Server server, Server.Session s, Server.Frame f) throws IOException {
    Server.Account a = s.account;
    if (a == null) {
      return;
    }
    switch (f.type) {
      case WHEEL: {
        // the wheel's and the race's screens ask first: the player is off the map until sendEnterMap
        server.leaveMap(s);
        Server.Out o = new Server.Out().i(spinCost);
        for (int p : prizes) {
          o.i(p);
        }
        o.send(s, -WHEEL);
        break;
      }
      case SPIN:
        spin(s, a);
        break;
      case STATUS:
        server.leaveMap(s);
        new Server.Out().lng(raceEveryMs - System.currentTimeMillis() % raceEveryMs).send(s, -STATUS);
        break;
      case LEFT:
        new Server.Out().i(racerType).send(s, -440);
        break;
      case RACE_INFO:
        raceInfo(s, a);
        break;
      case RACE_BET:
        raceBet(s, a, f.readInt(), f.readInt());
        break;
      case RIGHT:
        new Server.Out().bool(false).str("Chọn một nhóm để đua cùng").send(s, -453);
        break;
      case HOST_LIST:
        hostList(s);
        break;
      case SELECT_HOST:
        join(s, a, room(f.readStr()));
        break;
      case LEAVE_HOST:
        leave(s, room(f.readStr()), false);
        break;
      case KICK: {
        Room r = room(f.readStr());
        String member = f.readStr();
        if (r != null && !r.members.isEmpty() && r.members.get(0) == s) {
          for (Server.Session m : new ArrayList<Server.Session>(r.members)) {
            if (member.equals(m.name())) {
              leave(m, r, true);
            }
          }
        }
        break;
      }
      case ROOM_BET:
        roomBet(s, room(f.readStr()), f.readInt());
        break;
      case READY:
        ready(s, room(f.readStr()), f.readBool());
        break;
      case FINISHED: {
        Room r = roomOf(s);
        if (r != null && r.lastResult != null && Boolean.TRUE.equals(s.data.remove("luckyRacing"))) {
          // back to the room list; the result follows that list as a notice (-451)
          s.data.put("luckyResult", r.lastResult);
          int i = r.members.indexOf(s);
          r.members.remove(i);
          r.ready.remove(i);
          new Server.Out().bool(true).i(1).send(s, -446);
        }
        break;
      }
      case MENU:
        if (f.readInt() == 0) {
          rankings(s);
        } else {
          rewards(s, a, false);
        }
        break;
      case REWARDS:
        rewards(s, a, true);
        break;
      default:
        break;
    }
  }

  public void closed(Server server, Server.Session s) {
    Room r = roomOf(s);
    if (r != null) {
      leave(s, r, false);
    }
  }

  // ---- the wheel ----------------------------------------------------------------------------
  private void spin(Server.Session s, Server.Account a) {
    if (a.gems < spinCost) {
      new Server.Out().b(0).send(s, -SPIN);
      return;
    }
    a.gems -= spinCost;
    int prize = draw();
    if (prize < 0) {
      new Server.Out().b(-1).send(s, -SPIN);
      return;
    }
    a.gems += prizes[prize];
    new Server.Out().b(1).b(prize).i(prizes[prize]).send(s, -SPIN);
  }

  /** The prize of one spin: 0..5, or -1 for a miss. */
  private int draw() {
    if (nextPrize != null) {
      int p = nextPrize;
      nextPrize = null;
      return p;
    }
    int roll = random.nextInt(1000);
    for (int i = 0; i < chances.length; i++) {
      if (roll < chances[i]) {
        return i;
      }
      roll -= chances[i];
    }
    return -1;
  }

  // ---- the six-pet race ---------------------------------------------------------------------
  /** -441: the player's stakes of this race, as (pet, amount) pairs. */
  private void raceInfo(Server.Session s, Server.Account a) {
    int[] stakes = stakes(a);
    Server.Out o = new Server.Out().i(stakes.length);
    for (int v : stakes) {
      o.i(v);
    }
    o.send(s, -441);
  }

  private int[] stakes(Server.Account a) {
    int[] st = (int[]) a.data.get("luckyStakes");
    return st == null ? new int[0] : st;
  }

  /** Takes the stake, runs the race and pays a winning bet; -442 carries the finishing order. */
  private void raceBet(Server.Session s, Server.Account a, int pet, int amount) {
    if (pet < 0 || pet > 5 || amount <= 0 || a.money < amount) {
      new Server.Out().i(racerType).bool(false).send(s, -442);
      return;
    }
    a.money -= amount;
    a.data.put("luckyStakes", new int[] {pet, amount});
    int[] order = order();
    if (order[0] == pet) {
      long win = (long) amount * odds;
      a.money += win;
      Long won = (Long) a.data.get("luckyWon");
      a.data.put("luckyWon", (won == null ? 0 : won) + win - amount);
    }
    Server.Out o = new Server.Out().i(racerType).bool(true).i(order.length);
    for (int v : order) {
      o.i(v);
    }
    o.send(s, -442);
    a.data.remove("luckyStakes");
  }

  private int[] order() {
    if (nextOrder != null) {
      int[] o = nextOrder;
      nextOrder = null;
      return o;
    }
    List<Integer> l = new ArrayList<Integer>();
    for (int i = 0; i < 6; i++) {
      l.add(i);
    }
    Collections.shuffle(l, random);
    int[] o = new int[6];
    for (int i = 0; i < 6; i++) {
      o[i] = l.get(i);
    }
    return o;
  }

  // ---- group race rooms ---------------------------------------------------------------------
  static Room room(String name) {
    for (Room r : ROOMS) {
      if (r.name.equals(name)) {
        return r;
      }
    }
    return null;
  }

  static Room roomOf(Server.Session s) {
    for (Room r : ROOMS) {
      if (r.members.contains(s)) {
        return r;
      }
    }
    return null;
  }

  private void hostList(Server.Session s) {
    Server.Out o = new Server.Out().i(ROOMS.size());
    for (Room r : ROOMS) {
      o.str(r.name).i(r.number).lng(r.bet).i(r.members.size());
    }
    o.send(s, -443);
    if (s.data.remove("luckyKicked") != null) {
      new Server.Out().bool(true).i(2).send(s, -446);
    }
    Object result = s.data.remove("luckyResult");
    if (result != null) {
      new Server.Out().str((String) result).send(s, -451);
    }
  }

  /** -445: 1 joined (with the others), 2 room full, 3 not enough money for its bet, 4 no such room. */
  private void join(Server.Session s, Server.Account a, Room r) {
    if (r == null) {
      new Server.Out().bool(true).i(4).send(s, -445);
      return;
    }
    if (r.members.contains(s)) {
      leave(s, r, false);
    }
    if (r.members.size() >= ROOM_SIZE) {
      new Server.Out().bool(true).i(2).send(s, -445);
      return;
    }
    if (a.money < r.bet) {
      new Server.Out().bool(true).i(3).send(s, -445);
      return;
    }
    Room old = roomOf(s);
    if (old != null) {
      leave(s, old, false);
    }
    byte[] joined = new Server.Out().bool(false).str(a.user).i(a.petType).frame(0, -445, 0);
    for (Server.Session m : r.members) {
      m.send(joined);
    }
    r.members.add(s);
    r.ready.add(Boolean.FALSE);
    Server.Out o = new Server.Out().bool(true).i(1).i(r.number).bool(r.members.get(0) == s).i(r.members.size() - 1);
    for (int i = 0; i < r.members.size(); i++) {
      Server.Session m = r.members.get(i);
      if (m != s) {
        o.str(m.name()).i(m.account.petType).bool(i == 0).bool(r.ready.get(i));
      }
    }
    o.send(s, -445);
  }

  /** Leaves (or is kicked from) the room; the next member becomes the owner. */
  private void leave(Server.Session s, Room r, boolean kicked) {
    if (r == null || !r.members.contains(s)) {
      new Server.Out().bool(true).i(1).send(s, -446);
      return;
    }
    int i = r.members.indexOf(s);
    r.members.remove(i);
    r.ready.remove(i);
    new Server.Out().bool(true).i(1).send(s, -446);
    if (kicked) { // the note (true/2) follows the room list that true/1 has the client ask for (hostList)
      s.data.put("luckyKicked", Boolean.TRUE);
    }
    byte[] left = new Server.Out().bool(false).str(s.name()).frame(0, -446, 0);
    for (Server.Session m : r.members) {
      m.send(left);
    }
    if (r.members.isEmpty()) {
      r.bet = 1000;
    }
  }

  /** -447: the owner sets the bet (1); others are told the new bet; 3 = only the owner may. */
  private void roomBet(Server.Session s, Room r, int amount) {
    if (r == null || r.members.isEmpty() || r.members.get(0) != s) {
      new Server.Out().bool(true).i(3).send(s, -447);
      return;
    }
    for (Server.Session m : r.members) {
      if (m.account.money < amount) {
        new Server.Out().bool(false).lng(r.bet).send(s, -447);
        return;
      }
    }
    r.bet = amount;
    for (int i = 0; i < r.ready.size(); i++) {
      r.ready.set(i, Boolean.FALSE);
    }
    new Server.Out().bool(true).i(1).send(s, -447);
    byte[] told = new Server.Out().bool(false).lng(amount).frame(0, -447, 0);
    for (Server.Session m : r.members) {
      if (m != s) {
        m.send(told);
      }
    }
  }

  /** Ready flags go to the whole room; when two or more are all ready the race starts (-449). */
  private void ready(Server.Session s, Room r, boolean ready) {
    if (r == null || !r.members.contains(s)) {
      return;
    }
    r.ready.set(r.members.indexOf(s), ready);
    byte[] told = new Server.Out().bool(false).str(s.name()).bool(ready).frame(0, -448, 0);
    for (Server.Session m : r.members) {
      m.send(told);
    }
    if (r.members.size() < 2 || r.ready.contains(Boolean.FALSE)) {
      return;
    }
    for (Server.Session m : r.members) {
      if (m.account.money < r.bet) {
        new Server.Out().bool(true).i(2).str(m.name()).send(s, -448);
        return;
      }
    }
    Server.Session winner = r.members.get(random.nextInt(r.members.size()));
    if (nextWinner != null) {
      for (Server.Session m : r.members) {
        if (nextWinner.equals(m.name())) {
          winner = m;
        }
      }
      nextWinner = null;
    }
    long pot = 0;
    for (Server.Session m : r.members) {
      m.account.money -= r.bet;
      pot += r.bet;
    }
    winner.account.money += pot;
    Long won = (Long) winner.account.data.get("luckyWon");
    winner.account.data.put("luckyWon", (won == null ? 0 : won) + pot - r.bet);
    r.lastResult = winner.name() + " thắng " + pot + " xu";
    byte[] start = new Server.Out().i((int) pot).frame(0, -449, 0);
    for (int i = 0; i < r.members.size(); i++) {
      r.ready.set(i, Boolean.FALSE);
      r.members.get(i).data.put("luckyRacing", Boolean.TRUE);
      r.members.get(i).send(start);
    }
  }

  // ---- rankings and rewards -----------------------------------------------------------------
  private List<Server.Account> ranked() {
    List<Server.Account> l = new ArrayList<Server.Account>();
    for (Server.Account a : server.accounts()) {
      if (a.data.get("luckyWon") != null && (Long) a.data.get("luckyWon") > 0) {
        l.add(a);
      }
    }
    Collections.sort(l, new Comparator<Server.Account>() {
      public int compare(Server.Account x, Server.Account y) {
        return Long.compare((Long) y.data.get("luckyWon"), (Long) x.data.get("luckyWon"));
      }
    });
    return l.size() > 10 ? l.subList(0, 10) : l;
  }

  private void rankings(Server.Session s) {
    List<Server.Account> l = ranked();
    Server.Out o = new Server.Out().i(l.size());
    for (Server.Account a : l) {
      o.i(a.id).str(a.user).lng((Long) a.data.get("luckyWon"));
    }
    o.send(s, -458);
  }

  /** -459: the reward of the account's place in the top three, once; claim pays it. */
  private void rewards(Server.Session s, Server.Account a, boolean claim) {
    int place = ranked().indexOf(a);
    if (place < 0 || place >= rankRewards.length || a.data.get("luckyClaimed") != null) {
      new Server.Out().bool(false).send(s, -459);
      return;
    }
    if (claim) {
      a.money += rankRewards[place];
      a.data.put("luckyClaimed", Boolean.TRUE);
    }
    new Server.Out().bool(true).i(1).i(place + 1).lng(rankRewards[place]).send(s, -459);
  }
}
