/*
 * Stand-in server, farm part (not the real game server): the farm, the house event, the
 * fishing rooms and the pick room, answered from this service's own in-memory state.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * The farm (map 501), the house event (map 500) and the fishing rooms (maps 202-204). Farm and
 * house answers go to ActivityHandler (channel 1): -1220 house, -1221 bets, -1223 round result,
 * -1224 farm data, -1225 {code,...} farm results, -1226 names and pictures. Fishing uses
 * ActivityHandler's -1..-13.
 */
public class FarmService extends Server.Service {
  static final int JOIN_SEATS = 1106, SIT = 1107, EVENT_ACTION = 1133, FARM_ACTION = 1200, FARM_MAP_ACTION = 1201,
      FARM_BUY_CELL = 1202, FARM_BLOCKED = 1203, FARM_CELL = 1204, FARM_COLLECT = 1205, FARM_HITS = 1206,
      FARM_PLOT_ACTION = 1207, FARM_PLOT_REMOVE = 1208, FARM_PLOT_STATE = 1209, FARM_REQUEST = 1210, FARM_TOOL = 1211,
      HOUSE = 1220, EVENT_BET = 1221, FISHING = 1230, SELL_FISH = 1231, SELL = 1119, GIFT = 1126, ROOM_CODES = 318,
      PICK = 1129, LEAVE_ROOM = 1132;
  /** The house's event table (-1220), which the house panel's text (sendGift) names. */
  static final int HOUSE_TABLE = 500;
  /** The pick room (-318 rows, results as -80): each row's stake; the lucky row pays (rows - 1) x stake. */
  static final int[] PICK_STAKES = {100, 200, 500, 1000};
  /** The goods a cell's info offers {item id, price}; the farm item panel buys them (sendSell). */
  static final int[][] OFFER = {{101, 50}, {102, 80}, {103, 150}};
  /** What the fish buyer (NPC 13) pays for each fish caught. */
  public static final int FISH_PRICE = 100;
  /** Price of a new cell, of a grown animal sold, of an egg / a milk can. */
  static final int CELL_PRICE = 200, ANIMAL_PRICE = 500, EGG_PRICE = 20, MILK_PRICE = 40, CROP_PRICE = 30;
  static final Random RANDOM = new Random();
  /** Item names: seeds 101-103, tools 201-203 (types 5 water, 6 spray, 7 weed), 205 fertiliser,
   * feed 1-4 (by animal kind), medicine 8-10, animals 301-304. */
  static final Map<Integer, String> NAMES = new HashMap<Integer, String>();
  static final Map<Integer, Integer> GROWTH = new HashMap<Integer, Integer>();
  static {
    String[] n = {"101", "Hạt cà rốt", "102", "Hạt bắp cải", "103", "Hạt dâu", "201", "Bình tưới", "202", "Bình xịt",
      "203", "Cuốc cỏ", "205", "Phân bón", "1", "Thóc", "2", "Cám", "3", "Cỏ khô", "4", "Xương", "8", "Thuốc cúm",
      "9", "Thuốc bỏng", "10", "Thuốc bổ", "301", "Gà", "302", "Heo", "303", "Bò", "304", "Chó"};
    for (int i = 0; i < n.length; i += 2) {
      NAMES.put(Integer.valueOf(n[i]), n[i + 1]);
    }
    GROWTH.put(101, 60);
    GROWTH.put(102, 120);
    GROWTH.put(103, 300);
  }

  public static class Cell {
    public int seed;
    public long plantedAt;
    public int growth;
    int flags; // 4 weeds, 8 dry, 16 needs care; for an empty cell 8 = rough
    boolean taken;

    int left() {
      return seed == 0 ? 0 : (int) Math.max(0, growth - (System.currentTimeMillis() - plantedAt) / 1000);
    }
  }

  public static class Animal {
    public int itemId, kind, id, flags, stage, water, fert, amount;
  }

  /** One account's farm. */
  public static class Farm {
    public final List<Cell> cells = new ArrayList<Cell>();
    public final List<Animal> animals = new ArrayList<Animal>();
    /** item id -> count (seeds, tools, feed, medicine). */
    public final Map<Integer, Integer> items = new HashMap<Integer, Integer>();
    public int harvested, stolen, blockedVisits, cellsBought;

    Animal animal(int id) {
      for (Animal a : animals) {
        if (a.id == id) {
          return a;
        }
      }
      return null;
    }

    int count(int item) {
      Integer c = items.get(item);
      return c == null ? 0 : c;
    }

    boolean take(int item) {
      if (count(item) <= 0) {
        return false;
      }
      items.put(item, count(item) - 1);
      return true;
    }
  }

  /** A fishing room: seat -> session. */
  static class Room {
    final int id;
    boolean closed;
    final Map<Integer, Server.Session> seats = new HashMap<Integer, Server.Session>();
    final List<Server.Session> members = new ArrayList<Server.Session>();

    Room(int id) {
      this.id = id;
    }
  }

  public static FarmService current;
  final Map<Integer, Room> rooms = new HashMap<Integer, Room>();
  private Server server;

  public void install(Server server) {
    this.server = server;
    current = this;
    server.on(this, JOIN_SEATS, SIT, EVENT_ACTION, FARM_ACTION, FARM_MAP_ACTION, FARM_BUY_CELL, FARM_BLOCKED,
        FARM_CELL, FARM_COLLECT, FARM_HITS, FARM_PLOT_ACTION, FARM_PLOT_REMOVE, FARM_PLOT_STATE, FARM_REQUEST, FARM_TOOL,
        HOUSE, EVENT_BET, FISHING, SELL_FISH, SELL, GIFT, ROOM_CODES, PICK, LEAVE_ROOM);
    for (int r = 202; r <= 204; r++) {
      rooms.put(r, new Room(r));
    }
  }

  /** The farm of an account, made on first use: four cells, a hen, a pig, a cow. */
  public static Farm farm(Server.Account a) {
    Farm f = (Farm) a.data.get("farm");
    if (f == null) {
      f = new Farm();
      f.cells.add(cell(101, 60, 3600, 0));
      f.cells.add(cell(102, 120, 0, 4 | 8 | 16));
      f.cells.add(cell(0, 0, 0, 0));
      f.cells.add(cell(0, 0, 0, 8));
      f.animals.add(animal(301, 1, 1, 1, 0, 2));
      f.animals.add(animal(302, 2, 2, 4, 120, 0));
      f.animals.add(animal(303, 3, 3, 0, -1, 1));
      f.items.put(101, 3);
      f.items.put(102, 0);
      f.items.put(201, 2);
      f.items.put(202, 1);
      f.items.put(203, 0);
      f.items.put(205, 1);
      f.items.put(1, 5);
      f.items.put(8, 1);
      a.data.put("farm", f);
    }
    return f;
  }

  static Cell cell(int seed, int growth, int age, int flags) {
    Cell c = new Cell();
    c.seed = seed;
    c.growth = growth;
    c.plantedAt = System.currentTimeMillis() - age * 1000L;
    c.flags = flags;
    return c;
  }

  static Animal animal(int item, int kind, int id, int flags, int stage, int amount) {
    Animal a = new Animal();
    a.itemId = item;
    a.kind = kind;
    a.id = id;
    a.flags = flags;
    a.stage = stage;
    a.amount = amount;
    return a;
  }

  private static void g3(Server.Session s, int type, Server.Out o) {
    o.send(s, 1, type, 0);
  }

  private static void result(Server.Session s, int code, Object... fields) {
    Server.Out o = new Server.Out().i(code);
    for (Object v : fields) {
      if (v instanceof Byte) {
        o.b((Byte) v);
      } else {
        o.i(((Number) v).intValue());
      }
    }
    g3(s, -1225, o);
  }

  public void handle(Server server, Server.Session s, Server.Frame f) throws IOException {
    if (s.account == null) {
      return;
    }
    Server.Account me = s.account;
    Farm own = farm(me);
    Integer hostId = (Integer) s.data.get("houseHost");
    Server.Account host = hostId == null ? me : server.accountById(hostId);
    switch (f.type) {
      case HOUSE: {
        int id = f.readInt();
        host = id == 0 ? me : server.accountById(id);
        if (host == null) {
          host = me;
        }
        house(s, host, me);
        break;
      }
      case GIFT: { // the house panel's text: whose house (and farm) to visit
        String name = f.readStr().trim();
        int table = f.readInt();
        if (table != HOUSE_TABLE || s.mapId / 100 != 500) {
          break;
        }
        Server.Account other = server.account(name);
        if (other == null) {
          g3(s, -1223, new Server.Out().str("Không có người chơi " + name));
        } else {
          house(s, other, me);
        }
        break;
      }
      case SELL: { // the farm item panel buys an offered good
        int item = f.readInt();
        int price = -1;
        for (int[] o : OFFER) {
          if (o[0] == item) {
            price = o[1];
          }
        }
        if (price >= 0 && me.money >= price) {
          me.money -= price;
          own.items.put(item, own.count(item) + 1);
          result(s, 7, (int) me.money);
        } else {
          result(s, price < 0 ? 9 : 4);
        }
        break;
      }
      case ROOM_CODES:
        s.data.put("pickRoom", Boolean.TRUE);
        pickRows(s);
        break;
      case PICK:
        pick(s, f.readInt(), f.readInt());
        break;
      case LEAVE_ROOM:
        f.readInt();
        s.data.remove("pickRoom");
        s.data.remove("pickRow");
        break;
      case EVENT_ACTION:
        s.data.put("eventChoice", f.readInt());
        g3(s, -1221, new Server.Out().i(3).i(100).i(500).i(1000));
        break;
      case EVENT_BET: {
        final int amount = f.readInt();
        final int currency = f.readInt(); // 0 xu, 1 ngọc
        final Server.Session session = s;
        Integer choice = (Integer) s.data.get("eventChoice");
        final int pick = choice == null ? 1 : choice;
        server.schedule(new Runnable() {
          public void run() {
            if ((currency == 1 ? session.account.gems : session.account.money) < amount) {
              g3(session, -1223, new Server.Out().str("Không đủ " + (currency == 1 ? "ngọc" : "xu") + " để cược " + amount));
              return;
            }
            int dice = 2 + RANDOM.nextInt(6) + RANDOM.nextInt(6);
            boolean win = (dice % 2 == 0) == (pick == 1);
            if (currency == 1) {
              session.account.gems += win ? amount : -amount;
            } else {
              session.account.money += win ? amount : -amount;
            }
            g3(session, -1223, new Server.Out().str("Kết quả: " + dice + (win ? " - thắng " : " - thua ") + amount
                + (currency == 1 ? " ngọc" : " xu")));
            result(session, 7, (int) session.account.money);
          }
        }, 300);
        break;
      }
      case FARM_BUY_CELL: // buy the next cell
        if (own.cells.size() < 30 && me.money >= CELL_PRICE) {
          me.money -= CELL_PRICE;
          own.cells.add(cell(0, 0, 0, 8));
          own.cellsBought++;
          result(s, 3, (int) me.money);
        } else {
          result(s, 4);
        }
        break;
      case FARM_PLOT_ACTION: {
        int cellId = f.readInt();
        int seed = f.readInt();
        Cell c = cellId >= 1 && cellId <= own.cells.size() ? own.cells.get(cellId - 1) : null;
        if (c != null && GROWTH.containsKey(seed) && own.take(seed)) {
          c.seed = seed;
          c.growth = GROWTH.get(seed);
          c.plantedAt = System.currentTimeMillis();
          c.flags = 0;
          c.taken = false;
          result(s, 1, c.growth);
        } else {
          result(s, 2);
        }
        break;
      }
      case FARM_ACTION: {
        f.readByte();
        Animal a = own.animal(f.readInt());
        int code = f.readInt();
        int[] bit = {0, 1, 4, 8, 2};
        int[] need = {0, a == null ? 1 : a.kind, 8, 9, 10};
        if (a != null && code >= 1 && code <= 4 && (a.flags & bit[code]) != 0 && own.take(need[code])) {
          a.flags &= ~bit[code];
          result(s, 8, a.id, (byte) code);
        } else {
          result(s, 9);
        }
        break;
      }
      case FARM_PLOT_REMOVE: {
        f.readByte();
        Animal a = own.animal(f.readInt());
        if (a != null && a.stage == -1) {
          own.animals.remove(a);
          me.money += ANIMAL_PRICE;
          result(s, 7, (int) me.money);
        } else {
          result(s, 9);
        }
        break;
      }
      case FARM_CELL: { // the goods for a cell: the seed shop, n x {id, name, amount, price}
        s.data.put("farmCell", f.readInt());
        Server.Out o = new Server.Out().i(6).i(OFFER.length);
        for (int[] g : OFFER) {
          o.i(g[0]).str(NAMES.get(g[0])).i(10).i(g[1]);
        }
        g3(s, -1225, o);
        break;
      }
      case FARM_PLOT_STATE: { // fertiliser on the cell last asked about
        int item = f.readInt();
        Integer cellId = (Integer) s.data.get("farmCell");
        Cell c = cellId != null && cellId >= 1 && cellId <= own.cells.size() ? own.cells.get(cellId - 1) : null;
        if (c != null && c.seed != 0 && own.take(item)) {
          c.plantedAt -= c.growth / 5 * 1000L;
          result(s, 5);
        } else {
          result(s, 9);
        }
        break;
      }
      case FARM_REQUEST: {
        int[] ids = f.readInts();
        Server.Out o = new Server.Out().i(f.subType).i(ids.length);
        for (int id : ids) {
          o.i(id).str(NAMES.containsKey(id) ? NAMES.get(id) : "#" + id).bytes(picture(id));
        }
        g3(s, -1226, o);
        break;
      }
      case FARM_TOOL: { // collect eggs (1) or milk (3) on the own farm
        int kind = f.readInt();
        int got = 0;
        for (Animal a : own.animals) {
          if (a.kind == kind) {
            got += a.amount;
            a.amount = 0;
          }
        }
        if (got > 0) {
          me.money += got * (kind == 1 ? EGG_PRICE : MILK_PRICE);
          result(s, 7, (int) me.money);
        } else {
          result(s, 9);
        }
        break;
      }
      case FARM_HITS: { // ripe cells harvested: on the own farm, or by a visitor on owner's farm
        Server.Account owner = server.accountById(f.readInt());
        int[] ids = f.readInts();
        int n = f.readInt();
        if (owner != null) {
          Farm other = farm(owner);
          for (int i = 0; i < n && i < ids.length; i++) {
            Cell c = ids[i] >= 1 && ids[i] <= other.cells.size() ? other.cells.get(ids[i] - 1) : null;
            if (c != null && c.seed != 0 && c.left() == 0 && !c.taken) {
              c.taken = true;
              if (owner == me) {
                other.harvested++;
              } else {
                other.stolen++;
              }
              me.money += CROP_PRICE;
            }
          }
          result(s, 7, (int) me.money);
        }
        break;
      }
      case FARM_COLLECT: {
        Server.Account owner = server.accountById(f.readInt());
        int[] kinds = f.readInts();
        int n = f.readInt();
        if (owner != null && owner != me) {
          for (int i = 0; i < n && i < kinds.length; i++) {
            for (Animal a : farm(owner).animals) {
              if (a.kind == kinds[i] && a.amount > 0) {
                me.money += a.amount * (a.kind == 1 ? EGG_PRICE : MILK_PRICE);
                a.amount = 0;
                farm(owner).stolen++;
              }
            }
          }
          result(s, 7, (int) me.money);
        }
        break;
      }
      case FARM_BLOCKED: // the guard dog caught the visitor: a fine
        if (host != null && host != me) {
          farm(host).blockedVisits++;
          me.money = Math.max(0, me.money - 50);
          result(s, 7, (int) me.money);
        }
        break;
      case FARM_MAP_ACTION: // a choice on the fishing members panel: nothing to answer
        f.readInt();
        break;
      case JOIN_SEATS: {
        Room r = room(s);
        if (r.closed) {
          g3(s, -10, new Server.Out().bool(false).sh(r.id));
          break;
        }
        if (!r.members.contains(s)) {
          r.members.add(s);
        }
        g3(s, -8, occupancy(r));
        break;
      }
      case SIT:
        sit(s, room(s), f.readInt());
        break;
      case FISHING:
        fish(s, f.readInt());
        break;
      case SELL_FISH: { // the catch so far, sold: -435 {money paid} (0: nothing to sell)
        Integer caught = (Integer) s.data.remove("fishCaught");
        int paid = caught == null ? 0 : caught * FISH_PRICE;
        s.account.money += paid;
        new Server.Out().i(paid).send(s, -435);
        break;
      }
      default:
        break;
    }
  }

  /** The house of host (-1220: host, table, started, locked, options) and the host's farm (-1224). */
  private void house(Server.Session s, Server.Account host, Server.Account me) {
    s.data.put("houseHost", host.id);
    g3(s, -1220, new Server.Out().str(host.user).i(HOUSE_TABLE).bool(true).bool(false).i(2).i(1).str("Chẵn").i(2)
        .str("Lẻ"));
    sendFarm(s, host, host == me);
  }

  // ---- the pick room -------------------------------------------------------------------

  /** -318: one row per stake {code "PKn", kind, players on that row, stake}. */
  private void pickRows(Server.Session s) {
    Server.Out o = new Server.Out().i(PICK_STAKES.length);
    for (int k = 0; k < PICK_STAKES.length; k++) {
      int players = 0;
      for (Server.Session p : server.sessions()) {
        if (p.data.get("pickRoom") != null && Integer.valueOf(k).equals(p.data.get("pickRow"))) {
          players++;
        }
      }
      o.str("PK" + (k + 1)).i(k).i(players).i(PICK_STAKES[k]);
    }
    o.send(s, 0, -318, 0);
  }

  /** A round on row code % 1000: a lucky row is drawn; it pays (rows - 1) x stake, others lose the stake. */
  private void pick(final Server.Session s, int code, int roomId) {
    final int row = ((code % 1000) + 1000) % 1000;
    if (s.data.get("pickRoom") == null || row >= PICK_STAKES.length) {
      new Server.Out().str("Bạn chưa vào phòng chọn").send(s, -80);
      return;
    }
    final int stake = PICK_STAKES[row];
    if (s.account.money < stake) {
      new Server.Out().str("Bạn không đủ " + stake + " xu để chọn").send(s, -80);
      return;
    }
    s.data.put("pickRow", row);
    server.schedule(new Runnable() {
      public void run() {
        int lucky = RANDOM.nextInt(PICK_STAKES.length);
        int won = lucky == row ? stake * (PICK_STAKES.length - 1) : -stake;
        s.account.money += won;
        Integer rounds = (Integer) s.account.data.get("pickRounds");
        s.account.data.put("pickRounds", rounds == null ? 1 : rounds + 1);
        new Server.Out().str("Phòng may mắn: " + (lucky + 1) + "|" + (won > 0 ? "Bạn thắng " + won : "Bạn thua " + stake)
            + " xu").send(s, -80);
      }
    }, 300);
  }

  private void sendFarm(Server.Session s, Server.Account owner, boolean own) {
    Farm f = farm(owner);
    Server.Out o = new Server.Out().bool(own).i(owner.id).i(CELL_PRICE).i(f.animals.size());
    for (Animal a : f.animals) {
      o.i(a.itemId).i(a.kind).i(a.id).i(a.flags).i(a.stage).i(a.water).i(a.fert).i(a.amount);
    }
    o.i(f.cells.size());
    for (Cell c : f.cells) {
      int left = c.left();
      int flags = c.flags | (c.seed != 0 && left == 0 && !c.taken ? 1 : 0);
      o.i(c.seed).i(flags).i(c.growth).i(left);
    }
    int[][] groups = {{101, 102, 103}, {201, 202, 203, 205}, {1, 2, 3, 4, 8, 9, 10}};
    int[] types = {5, 6, 7, 0};
    for (int g = 0; g < 3; g++) {
      List<Integer> held = new ArrayList<Integer>();
      for (int id : groups[g]) {
        if (f.items.containsKey(id)) {
          held.add(id);
        }
      }
      o.i(held.size());
      for (int k = 0; k < held.size(); k++) {
        int id = held.get(k);
        o.i(id).str(NAMES.get(id));
        if (g == 1) {
          o.i(id == 205 ? 0 : types[id - 201]);
        }
        o.i(f.count(id));
      }
    }
    g3(s, -1224, o);
  }

  /** A plain picture: seeds 4 growth frames of 24x24, animals a 24 px strip and two 20x30 frames. */
  static byte[] picture(int id) {
    boolean animal = id >= 301 && id <= 304;
    BufferedImage img = new BufferedImage(animal ? 64 : 96, animal ? 30 : 24, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < img.getWidth(); x++) {
      for (int y = 0; y < img.getHeight(); y++) {
        img.setRGB(x, y, animal ? 0xE0C090 : 0x40A040 + (x / 24) * 0x202000);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ImageIO.write(img, "png", out);
    } catch (IOException e) {
      return new byte[0];
    }
    return out.toByteArray();
  }

  // ---- fishing rooms -------------------------------------------------------------------

  Room room(Server.Session s) {
    int map = s.mapId >= 1000 ? s.mapId / 100 : s.mapId;
    Room r = rooms.get(map);
    return r != null ? r : rooms.get(202);
  }

  /** Closes or opens a room (closed rooms refuse joining and sitting). */
  public void setClosed(int roomId, boolean closed) {
    rooms.get(roomId).closed = closed;
  }

  static Server.Out occupancy(Room r) {
    int n = 0;
    for (int seat : r.seats.keySet()) {
      n = Math.max(n, seat + 1);
    }
    Server.Out o = new Server.Out().i(n);
    for (int i = 0; i < n; i++) {
      Server.Session h = r.seats.get(i);
      o.i(h == null ? 0 : h.account.id);
    }
    return o;
  }

  private static int won(Server.Session s) {
    Integer w = (Integer) s.data.get("fishWon");
    return w == null ? 0 : w;
  }

  private void sit(Server.Session s, Room r, int seat) {
    int refuse = r.closed ? 2 : r.seats.containsKey(seat) && r.seats.get(seat) != s ? 3 : s.account.level < 10 ? 4 : -1;
    if (refuse >= 0) {
      g3(s, -1, new Server.Out().i(refuse));
      return;
    }
    r.seats.values().remove(s);
    r.seats.put(seat, s);
    s.data.put("fishSeat", seat);
    s.data.put("fishRoom", r.id);
    if (!r.members.contains(s)) {
      r.members.add(s);
    }
    byte[] took = new Server.Out().i(0).i(seat).i(s.account.id).frame(1, -1, 0);
    for (Server.Session o : r.members) {
      if (o != s) {
        o.send(took);
      }
    }
    Server.Out list = new Server.Out().i(1).i(r.seats.size());
    for (Map.Entry<Integer, Server.Session> e : r.seats.entrySet()) {
      list.i(e.getValue().account.id).str(e.getValue().account.user).i(e.getKey()).i(won(e.getValue()));
    }
    g3(s, -1, list);
  }

  private void toRoom(Room r, byte[] frame) {
    for (Server.Session o : r.members) {
      o.send(frame);
    }
  }

  /** A round: cast (-2 to the room), a bite after 0.3-0.8 s (-3), strike within 3 s (-4 1) or miss (-4 0). */
  private void fish(final Server.Session s, int action) {
    Integer roomId = (Integer) s.data.get("fishRoom");
    Integer seatObj = (Integer) s.data.get("fishSeat");
    if (roomId == null || seatObj == null) {
      return;
    }
    final Room r = rooms.get(roomId);
    final int seat = seatObj;
    final int round = (s.data.get("fishRound") == null ? 0 : (Integer) s.data.get("fishRound")) + 1;
    if (action == 0) { // cast
      s.data.put("fishRound", round);
      s.data.put("fishBite", Boolean.FALSE);
      toRoom(r, new Server.Out().i(seat).frame(1, -2, 0));
      server.schedule(new Runnable() {
        public void run() {
          if (!Integer.valueOf(round).equals(s.data.get("fishRound"))) {
            return;
          }
          s.data.put("fishBite", Boolean.TRUE);
          toRoom(r, new Server.Out().i(seat).frame(1, -3, 0));
          server.schedule(new Runnable() {
            public void run() {
              if (Integer.valueOf(round).equals(s.data.get("fishRound")) && Boolean.TRUE.equals(s.data.get("fishBite"))) {
                s.data.put("fishBite", Boolean.FALSE);
                s.data.put("fishRound", round + 1);
                toRoom(r, new Server.Out().i(seat).b(0).frame(1, -4, 0));
              }
            }
          }, 3000);
        }
      }, 300 + RANDOM.nextInt(500));
    } else if (action == 1) { // strike: a fish while it bites, too early otherwise
      boolean bite = Boolean.TRUE.equals(s.data.get("fishBite"));
      s.data.put("fishRound", round);
      s.data.put("fishBite", Boolean.FALSE);
      if (bite) {
        int reward = (r.id - 201) * 50 * (1 + RANDOM.nextInt(3));
        s.account.money += reward;
        s.data.put("fishWon", won(s) + reward);
        s.data.put("fishCaught", (s.data.get("fishCaught") == null ? 0 : (Integer) s.data.get("fishCaught")) + 1);
        g3(s, -4, new Server.Out().i(seat).b(1).i(reward));
        byte[] others = new Server.Out().i(seat).b(1).frame(1, -4, 0);
        for (Server.Session o : r.members) {
          if (o != s) {
            o.send(others);
          }
        }
      } else { // too early (-11, S73): the round ends, the rod comes in (-9)
        g3(s, -11, new Server.Out());
        toRoom(r, new Server.Out().i(seat).frame(1, -9, 0));
      }
    } else if (action == 2) { // reel in
      s.data.put("fishRound", round);
      toRoom(r, new Server.Out().i(seat).frame(1, -9, 0));
    } else if (action == 3) { // leave: the seat frees, the payout list to the leaver
      s.data.put("fishRound", round);
      leave(s, r, seat);
    }
  }

  private void leave(Server.Session s, Room r, int seat) {
    r.seats.remove(seat);
    s.data.remove("fishSeat");
    byte[] freed = new Server.Out().i(seat).frame(1, -7, 0);
    for (Server.Session o : r.members) {
      if (o != s) {
        o.send(freed);
      }
    }
    List<Server.Session> paid = new ArrayList<Server.Session>();
    paid.add(s);
    for (Server.Session o : r.seats.values()) {
      if (won(o) > 0) {
        paid.add(o);
      }
    }
    Server.Out o = new Server.Out().i(paid.size());
    for (Server.Session p : paid) {
      o.str(p.account.user).i(p.account.id).i(won(p));
    }
    g3(s, -13, o.i(won(s)));
    s.data.remove("fishWon");
  }

  public void closed(Server server, Server.Session s) {
    for (Room r : rooms.values()) {
      r.members.remove(s);
      Integer seat = (Integer) s.data.get("fishSeat");
      if (seat != null && r.seats.get(seat) == s) {
        r.seats.remove(seat);
        toRoom(r, new Server.Out().i(seat).frame(1, -7, 0));
      }
    }
  }
}
