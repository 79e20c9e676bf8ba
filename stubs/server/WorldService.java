/*
 * Stand-in server, world part (not the real game server): the world maps, answered from this
 * service's own in-memory state.
 */
package server;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The world maps: entering and leaving maps (and zones, the house and the dungeon), positions,
 * emotes, public chat, greetings and fights relayed to the others on the map, and promo codes.
 * A map instance is the id the client sends: map id x 100 + zone index (zone = id % 100 + 1).
 */
public class WorldService extends Server.Service {

  static final int ENTER_MAP = 419, ENTER_HOUSE = 1100, POSITION = 424, ACTION = 425, LEAVE_MAP = 420,
      DUNGEON = 1101, GREET = 1102, RESET_POSITION = 1103, RESET_REQUEST = 1104, PROMO_CODE = 1112,
      PET_HIRE = 1128, TEXT = 1131;

  /** Promo codes (typed in any case) and the notice each gives; a code is accepted once per account. */
  public static final Map<String, String> PROMOS = new HashMap<String, String>();
  static {
    PROMOS.put("KHUYENMAI", "Chúc mừng! Mã khuyến mãi KHUYENMAI đã được chấp nhận");
  }

  public void install(Server server) {
    int[] codes = {ENTER_MAP, ENTER_HOUSE, POSITION, ACTION, LEAVE_MAP, DUNGEON, GREET, RESET_POSITION,
      RESET_REQUEST, PROMO_CODE, PET_HIRE, TEXT};
    server.on(this, codes);
  }

  public void handle(Server server, Server.Session s, Server.Frame f) throws IOException {
    if (s.account == null) {
      return;
    }
    switch (f.type) {
      case ENTER_MAP: {
        int map = f.readInt();
        int x = f.readInt();
        int y = f.readInt();
        s.data.remove("farmTrip");
        enter(server, s, map, x, y);
        return;
      }
      case ENTER_HOUSE:
        // Back from the farm (the house left, no other map entered since), the client puts her at
        // the top door: GameScreen2.enterMap(500, 2), map 500's portal 2 and 10 px down.
        if (s.data.remove("farmTrip") != null) {
          enter(server, s, 500 * 100, 228, 34);
        } else {
          enter(server, s, 500 * 100, 120, 264);
        }
        return;
      case DUNGEON:
        // map 4's gate (CommandHandler exit 10): the zones of the map; the pick comes as ENTER_MAP
        f.readInt();
        sendZones(server, s);
        return;
      case LEAVE_MAP:
        f.readInt();
        // The farm bus leaves by the top door (exit 2 at (216, 0)); the client reports its spot every
        // 6 steps of 4 px and when it stops, so the last report lies near that door. The menu's
        // Thoát leaves from anywhere. A leave from elsewhere (the farm's Thoát) drops the mark.
        if (s.mapId == 500 * 100 && s.y < 100) {
          s.data.put("farmTrip", Boolean.TRUE);
        } else {
          s.data.remove("farmTrip");
        }
        server.leaveMap(s);
        return;
      case POSITION:
        s.x = f.readInt();
        s.y = f.readInt();
        relay(server, s, new Server.Out().i(s.mapId).i(s.account.id).i(s.x).i(s.y).frame(0, 424, 0), false);
        return;
      case ACTION:
        relay(server, s, new Server.Out().i(s.mapId).i(s.account.id).i(f.readInt()).frame(0, 425, 0), false);
        return;
      case TEXT:
        // 422 carries the line said; the sender sees it over its own avatar too.
        relay(server, s, new Server.Out().i(s.mapId).i(s.account.id).str(f.readStr()).frame(0, 422, 0), true);
        return;
      case GREET:
        relay(server, s, new Server.Out().i(s.mapId).i(s.account.id).i(f.readInt()).frame(0, -418, 0), true);
        return;
      case PET_HIRE: {
        int target = f.readInt();
        // 426 {map, fighter, other}: the target and the onlookers get it; the attacker already plays it.
        relay(server, s, new Server.Out().i(s.mapId).i(s.account.id).i(target).frame(0, 426, 0), false);
        return;
      }
      case RESET_POSITION:
      case RESET_REQUEST:
        if (f.type == RESET_REQUEST) {
          f.readInt();
        }
        new Server.Out().i(s.mapId).i(s.account.id).i(s.x).i(s.y).send(s, 424);
        return;
      case PROMO_CODE: {
        f.readInt();
        String code = f.readStr().trim();
        String promo = PROMOS.get(code.toUpperCase());
        Set<String> used = SocialService.data(s.account, "promos", new HashSet<String>());
        String text = code.length() == 0 ? "Mã khuyến mãi trống"
            : promo == null ? "Mã khuyến mãi " + code + " không hợp lệ"
            : used.add(code.toUpperCase()) ? promo : "Mã khuyến mãi " + code + " đã được dùng";
        new Server.Out().str(text).i(0).send(s, -13);
        return;
      }
      default:
        return;
    }
  }

  /** Moves s onto map instance id at x, y: -420 to the old map, -419 sub 1 to s, sub 2 to the others. */
  static void enter(Server server, Server.Session s, int id, int x, int y) {
    synchronized (server) {
      server.leaveMap(s);
      List<Server.Session> others = server.onMap(id);
      s.mapId = id;
      s.x = x;
      s.y = y;
      Server.Out join = new Server.Out().i(1).i(id).i(others.size());
      for (Server.Session o : others) {
        user(join, o);
      }
      join.send(s, -419);
      server.broadcastMap(id, user(new Server.Out().i(2).i(id), s).frame(0, -419, 0), s);
    }
  }

  /** Players a zone holds (the teleport menu refuses a full zone). */
  public static int zoneMax = 20;
  /** Zones of each map the teleport menu lists. */
  static final int ZONES = 4;

  /**
   * -430 {int max, int current zone index, int[] players per zone}: the zone list of s's map, which
   * the client shows as its teleport menu: the answer to the DUNGEON request (sendDungeonRequest
   * with the current instance id, whose zones the pick keeps: dungeonId / 100 * 100 + index).
   */
  public static void sendZones(Server server, Server.Session s) {
    synchronized (server) {
      int base = s.mapId / 100 * 100;
      Server.Out o = new Server.Out().i(zoneMax).i(s.mapId % 100).i(ZONES);
      for (int z = 0; z < ZONES; z++) {
        o.i(server.onMap(base + z).size());
      }
      o.send(s, -430);
    }
  }

  /** The USER record of -419. */
  static Server.Out user(Server.Out o, Server.Session s) {
    Server.Account a = s.account;
    o.bool(true).str(a.user).i(a.id).i(s.x).i(s.y).b(a.playerClass).b(a.race);
    for (int v : a.stats) {
      o.i(v);
    }
    return o.i(a.health).b(a.petType).i(a.petStatus);
  }

  static void relay(Server server, Server.Session s, byte[] frame, boolean toSelf) {
    if (s.mapId < 0) {
      return;
    }
    server.broadcastMap(s.mapId, frame, toSelf ? null : s);
  }
}
