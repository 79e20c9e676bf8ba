/*
 * Stand-in server, social part: private chat relay (-492, -493), friend requests and the inbox
 * (-406, -417, -416/-404), contacts (-186, -402), the own and other players' profiles (-12,
 * -427), equip / take off / use / discard (-429 also to the map, -432), pet show/hide (-489),
 * shops and buying (-102, -104), item pictures (-105, 433; each item's part of the figure), NPC
 * dialogs and rewards (-126, -435, -436, -431 on level up), the lottery side panel (-434, -127),
 * rankings (-124), the online gift box (-481, -487, -486), gift codes (-129, -491), player
 * search (-120), game records (-438), notices (-13, -80). Top-up is billing: always refused.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class SocialService extends Server.Service {

  // request codes (unnamed.Network, MenuLauncher)
  static final int WORLD_ENTER = 1105, PET_ACTION = 489, TIME_UP = 487, GIFTS = 1108, REWARD_CLAIM = 435,
      REWARD_SKIP = 436, NPC_TALK = 126, QUEST = 1109, QUEST_DONE = 1110, RANK = 124, GIFT_MENU = 434,
      CHAT = 1111, PRIVATE_CHAT = 492, FRIEND_INFO = 493, FRIEND_REQUEST = 1113, ITEM_DATA = 1114,
      ITEM_IMAGES = 433, ITEMS = 1115, ITEM_IDS = 1116, SHOP = 102, BUY_ITEM = 104, BUY_STACK = 1117,
      BUY = 1118, SELL_MANY = 1120, SELL_SINGLE = 1121, USE = 1122, DROP = 1123, CREDIT = 1124, CODE = 1125,
      ITEM_PANEL = 403, SHOP_LIST = 1127, ROLL_DICE = 1130, SMS_CARD = 1134, EQUIP = 429, CONTACTS = 186;

  /** Mail types: 0 text, 1 friend request, 2 notice. */
  static final int TEXT = 0, REQUEST = 1;

  /** The running service (tests push notices and lists through it). */
  public static SocialService instance;
  /** Time until an account's online gift box opens. */
  public static long giftDelayMs = 60000;
  /** Gift codes: code -> money given. */
  public static final Map<String, Integer> CODES = new HashMap<String, Integer>();
  /** Money for the pirate's reward, experience with it (the percent of a level, as the client shows it). */
  public static int rewardMoney = 5000, rewardExp = 100;
  public static int ticketPrice = 1000;
  /** The lottery: time between draws, the numbers on offer, the last result and who held it. */
  public static long drawEveryMs = Long.getLong("lottery.drawEveryMs", 24 * 3600000L);
  static final Random RANDOM = new Random();
  private int[] offered;
  private int drawn;
  private long drawPeriod;
  private final List<Object[]> winners = new ArrayList<Object[]>();

  private Server server;
  private int nextMail = 1;

  // ---- the item catalogue: id -> {category, gemPrice, coinPrice, level, duration, shop} -------
  static final Map<Integer, int[]> ITEMS_INFO = new HashMap<Integer, int[]>();
  static final Map<Integer, String> NAMES = new HashMap<Integer, String>();
  /** The shops' goods by shop id (0 gifts, 3 fishing, 4/5 try-on, 6 salon, 11 pets, 15 clothes, 50 food). */
  static final Map<Integer, List<Integer>> SHOPS = new HashMap<Integer, List<Integer>>();

  static void item(int id, String name, int category, int coin, int gems, int shop) {
    ITEMS_INFO.put(id, new int[] {category, gems, coin, 1, 30, shop});
    NAMES.put(id, name);
    List<Integer> l = SHOPS.get(shop);
    if (l == null) {
      l = new ArrayList<Integer>();
      SHOPS.put(shop, l);
    }
    l.add(id);
  }

  static {
    item(101, "Hoa h\u1ed3ng", 0, 500, 0, 0);
    item(102, "G\u1ea5u b\u00f4ng", 0, 2000, 2, 0);
    item(201, "M\u1ed3i c\u00e2u", 1, 200, 0, 3);
    item(202, "V\u00e9 c\u00e2u c\u00e1", 1, 1000, 0, 3);
    item(401, "M\u0169 cao b\u1ed3i", 12, 3000, 0, 4);
    item(402, "Ki\u1ebfm g\u1ed7", 13, 4000, 5, 4);
    item(403, "K\u00ednh r\u00e2m", 22, 1500, 0, 4);
    item(501, "V\u00f2ng c\u1ed5", 21, 2500, 0, 5);
    item(601, "T\u00f3c xoăn", 4, 0, 3, 6);
    item(602, "T\u00f3c d\u00e0i", 4, 2500, 0, 6);
    item(1501, "\u00c1o thun", 7, 1200, 0, 15);
    item(1502, "\u00c1o kho\u00e1c", 20, 6000, 8, 15);
    item(5001, "C\u00e0 ph\u00ea", 1, 300, 0, 50);
    item(5002, "Gimbap", 1, 500, 0, 50);
    // the flower exchange, NPC 14
    item(1401, "B\u00f3 hoa", 0, 800, 0, 14);
    // pets (category 11: the sprite is the id's last digit), NPC 3; the arena ticket (SendAction, flag 2)
    item(1101, "Ch\u00f3 con", 11, 8000, 0, 11);
    item(1102, "G\u1ea5u tr\u00fac", 11, 0, 10, 11);
    item(300, "V\u00e9 \u0111\u1ea5u tr\u01b0\u1eddng", 1, 2, 0, 300);
    CODES.put("PI2011", 10000);
    CODES.put("QUATANG", 2000);
  }

  static int category(int itemId) {
    int[] i = ITEMS_INFO.get(itemId);
    return i == null ? 1 : i[0];
  }

  static String itemName(int itemId) {
    String n = NAMES.get(itemId);
    return n == null ? "V\u1eadt ph\u1ea9m " + itemId : n;
  }

  /** The Account.stats index worn items of that category go to, 9 = hat (kept in data), -1 none. */
  static int slot(int category) {
    switch (category) {
      case 4: return 0;    // hairId
      case 6: return 1;    // hpTarget
      case 5: return 2;    // stamina
      case 2: return 3;    // strength
      case 3: return 4;    // agility
      case 22: return 5;   // intelligence
      case 7:
      case 20: return 6;   // vitality
      case 21: return 7;   // luck
      case 13: return 8;   // weaponId
      case 12: return 9;   // hat
      default: return -1;
    }
  }

  // ---- per-account data ---------------------------------------------------------------------
  static class Mail {
    int id;
    int senderId;
    String senderName;
    String text;
    int type;
    long date;
  }

  @SuppressWarnings("unchecked")
  static <T> T data(Server.Account a, String key, T initial) {
    Object v = a.data.get(key);
    if (v == null) {
      a.data.put(key, initial);
      return initial;
    }
    return (T) v;
  }

  static List<Mail> inbox(Server.Account a) {
    return data(a, "inbox", new ArrayList<Mail>());
  }

  static List<Integer> contacts(Server.Account a) {
    return data(a, "contacts", new ArrayList<Integer>());
  }

  static int worn(Server.Account a, int slot) {
    return slot == 9 ? data(a, "hat", Integer.valueOf(0)).intValue() : a.stats[slot];
  }

  static void setWorn(Server.Account a, int slot, int itemId) {
    if (slot == 9) {
      a.data.put("hat", Integer.valueOf(itemId));
    } else {
      a.stats[slot] = itemId;
    }
  }

  static boolean isWorn(Server.Account a, int itemId) {
    int s = slot(category(itemId));
    return s >= 0 && worn(a, s) == itemId;
  }

  public void install(Server server) {
    this.server = server;
    instance = this;
    int[] codes = {WORLD_ENTER, PET_ACTION, TIME_UP, GIFTS, REWARD_CLAIM, REWARD_SKIP, NPC_TALK, QUEST, QUEST_DONE,
      RANK, GIFT_MENU, CHAT, PRIVATE_CHAT, FRIEND_INFO, FRIEND_REQUEST, ITEM_DATA, ITEM_IMAGES, ITEMS, ITEM_IDS, SHOP,
      BUY_ITEM, BUY_STACK, BUY, SELL_MANY, SELL_SINGLE, USE, DROP, CREDIT, CODE, ITEM_PANEL, SHOP_LIST, ROLL_DICE,
      SMS_CARD, EQUIP, CONTACTS};
    server.on(this, codes);
  }

  public void handle(Server server, Server.Session s, Server.Frame f) throws IOException {
    Server.Account a = s.account;
    if (a == null) {
      return;
    }
    switch (f.type) {
      case PRIVATE_CHAT: privateChat(s, f.readInt(), f.readStr(), f.readStr()); return;
      case FRIEND_INFO: friendInfo(s, f.readInt()); return;
      case FRIEND_REQUEST: friendRequest(s, f.readInt()); return;
      case SHOP_LIST: sendInbox(s); return;
      case BUY: answerMail(s, f.readInt(), f.readInt(), f.readStr(), f.readInt()); return;
      case SELL_MANY: deleteMail(a, f.readInts()); return;
      case SELL_SINGLE: {
        for (int id : f.readInts()) {
          contacts(a).remove(Integer.valueOf(id));
        }
        sendContacts(s);
        return;
      }
      case CHAT: addContactByName(s, f.readStr()); return;
      case CONTACTS: sendContacts(s); return;
      case WORLD_ENTER: sendOwnProfile(s); return;
      case PET_ACTION: sendProfile(s, f.readInt()); return;
      case USE: equip(s, f.readInt(), true); return;
      case DROP: equip(s, f.readInt(), false); return;
      case EQUIP: {
        int itemId = f.readInt();
        equip(s, itemId, f.readInt() != 0);
        return;
      }
      case ROLL_DICE: {
        Integer id = Integer.valueOf(f.readInt());
        boolean ok = a.items.contains(id) && !isWorn(a, id.intValue());
        if (ok) {
          a.items.remove(id);
        }
        new Server.Out().b(ok ? 1 : 0).send(s, -432);
        return;
      }
      case CREDIT: showPet(s, f.readInt()); return;
      case SHOP: sendShop(s, f.readInt()); return;
      case BUY_STACK: buy(s, f.readInt(), null, f.readInt()); return;
      case BUY_ITEM: {
        int itemId = f.readInt();
        int target = f.readInt();
        Server.Account to = server.accountById(target);
        if (to == null) {
          new Server.Out().i(2).i(0).i(a.id).i(itemId).i(0).b(0).send(s, -104);
          return;
        }
        buy(s, itemId, to, f.readInt());
        return;
      }
      case ITEM_DATA: f.readInt(); sendPictures(s, f.readInts(), -105, 0); return;
      case ITEM_IDS: sendPictures(s, f.readInts(), -105, 0); return;
      case ITEM_IMAGES: {
        int user = f.readInt();
        sendPictures(s, f.readInts(), 433, user);
        return;
      }
      case ITEMS: return; // the client's receipt of -105
      case NPC_TALK: npcTalk(s); return;
      case REWARD_CLAIM: claim(s); return;
      case REWARD_SKIP: new Server.Out().i(1).send(s, -436); return;
      case QUEST: {
        Server.Out o = new Server.Out().i(0).i(10);
        for (int n : draw()) {
          o.i(n);
        }
        o.send(s, -434);
        return;
      }
      case ITEM_PANEL: buyTicket(s, f.readInt()); return;
      case QUEST_DONE: lotteryResults(s); return;
      case RANK: sendRanking(s); return;
      case TIME_UP: timeUp(s); return;
      case GIFT_MENU: f.readInt(); openGifts(s); return;
      case GIFTS: startGiftTimer(s); return;
      case CODE: giftCode(s, f.readStr()); return;
      case SMS_CARD:
        new Server.Out().str("N\u1ea1p th\u1ebb kh\u00f4ng th\u00e0nh c\u00f4ng: giao d\u1ecbch ch\u01b0a \u0111\u01b0\u1ee3c thanh to\u00e1n")
            .send(s, -80);
        return;
      default:
        return;
    }
  }

  // ---- private chat, friends, inbox, contacts -----------------------------------------------
  void privateChat(Server.Session s, int targetId, String targetName, String text) {
    Server.Account to = server.accountById(targetId);
    if (to == null) {
      to = server.account(targetName);
    }
    if (to == null || to == s.account) {
      new Server.Out().i(2).send(s, -401);
      return;
    }
    byte[] frame = new Server.Out().i(s.account.id).str(s.account.user).i(to.id).str(to.user).str(text).frame(0, -492, 0);
    s.send(frame);
    Server.Session other = server.onlineById(to.id);
    if (other != null) {
      other.send(frame);
    } else {
      mail(to, s.account, text, TEXT);
    }
  }

  void friendInfo(Server.Session s, int id) {
    Server.Account a = server.accountById(id);
    if (a == null) {
      return;
    }
    Server.Out o = new Server.Out().i(a.id).str(a.user).b(a.playerClass).b(a.race);
    for (int i = 0; i < 8; i++) {
      o.i(a.stats[i]);
    }
    o.send(s, -493);
  }

  void friendRequest(Server.Session s, int targetId) {
    Server.Account to = server.accountById(targetId);
    boolean ok = to != null && to != s.account
        && !(contacts(s.account).contains(Integer.valueOf(targetId)) && contacts(to).contains(Integer.valueOf(s.account.id)));
    if (ok) {
      for (Mail m : inbox(to)) {
        if (m.type == REQUEST && m.senderId == s.account.id) {
          ok = false;
        }
      }
    }
    if (ok) {
      mail(to, s.account, "", REQUEST);
    }
    new Server.Out().bool(ok).send(s, -416);
  }

  /** Puts a mail in to's inbox and pushes it (-417) when to is online. */
  Mail mail(Server.Account to, Server.Account from, String text, int type) {
    Mail m = new Mail();
    m.id = nextMail++;
    m.senderId = from.id;
    m.senderName = from.user;
    m.text = text;
    m.type = type;
    m.date = System.currentTimeMillis();
    inbox(to).add(m);
    Server.Session other = server.onlineById(to.id);
    if (other != null) {
      new Server.Out().i(m.senderId).str(m.senderName).i(m.id).str(m.text).i(m.type).date(m.date).send(other, -417);
    }
    return m;
  }

  void sendInbox(Server.Session s) {
    List<Mail> box = inbox(s.account);
    Server.Out o = new Server.Out().i(box.size());
    for (Mail m : box) {
      o.i(m.senderId).str(m.senderName).i(m.id).str(m.text).i(m.id).i(m.type).date(m.date);
    }
    o.send(s, -406);
  }

  static Mail findMail(Server.Account a, int id) {
    for (Mail m : inbox(a)) {
      if (m.id == id) {
        return m;
      }
    }
    return null;
  }

  /** Accepts a friend request (type 1) or replies to a text (type 0) with text. */
  void answerMail(Server.Session s, int mailId, int type, String text, int senderId) {
    Mail m = findMail(s.account, mailId);
    Server.Account from = m == null ? null : server.accountById(m.senderId);
    if (m == null || from == null) {
      new Server.Out().bool(false).send(s, -404);
      return;
    }
    if (m.type == REQUEST) {
      inbox(s.account).remove(m);
      addContact(s.account, from);
      sendContacts(s);
      return;
    }
    mail(from, s.account, text, TEXT);
    new Server.Out().bool(true).send(s, -404);
  }

  static void deleteMail(Server.Account a, int[] ids) {
    for (int id : ids) {
      Mail m = findMail(a, id);
      if (m != null) {
        inbox(a).remove(m);
      }
    }
  }

  static void addContact(Server.Account a, Server.Account b) {
    if (!contacts(a).contains(Integer.valueOf(b.id))) {
      contacts(a).add(Integer.valueOf(b.id));
    }
    if (!contacts(b).contains(Integer.valueOf(a.id))) {
      contacts(b).add(Integer.valueOf(a.id));
    }
  }

  void addContactByName(Server.Session s, String name) {
    Server.Account b = server.account(name.trim());
    if (b == null || b == s.account) {
      new Server.Out().i(b == null ? 1 : 2).send(s, -401);
      return;
    }
    if (!contacts(s.account).contains(Integer.valueOf(b.id))) {
      contacts(s.account).add(Integer.valueOf(b.id));
    }
    new Server.Out().i(1).i(1).i(b.id).send(s, -402);
    sendContacts(s);
  }

  void sendContacts(Server.Session s) {
    List<Integer> list = contacts(s.account);
    Server.Out o = new Server.Out().i(list.size());
    for (Integer id : list) {
      Server.Account c = server.accountById(id.intValue());
      o.i(id.intValue()).str(c == null ? "?" : c.user).i(c == null ? 0 : c.level).i(server.onlineById(id.intValue()) != null ? 1 : 0);
    }
    o.send(s, -186);
  }

  // ---- profiles, items, equipment, pet ------------------------------------------------------
  void writeItems(Server.Out o, Server.Account a) {
    o.i(a.items.size());
    for (Integer id : a.items) {
      int[] info = ITEMS_INFO.get(id);
      o.i(id.intValue()).i(id.intValue()).str(itemName(id.intValue())).i(1).i(category(id.intValue())).date(0).date(0)
          .i(info == null ? 0 : info[1]).i(isWorn(a, id.intValue()) ? 1 : 0).i(0);
    }
  }

  /** -12: own profile (the name is the client's own). */
  void sendOwnProfile(Server.Session s) {
    Server.Account a = s.account;
    Server.Out o = new Server.Out().i(a.id).i(a.level).i(a.exp).i((int) a.money).b(a.playerClass).b(a.race);
    for (int i = 0; i < 8; i++) {
      o.i(a.stats[i]);
    }
    o.b(a.skinColor).b(a.faceType).b(a.hairColor).b(a.petType).i(a.health).i(a.maxHealth).b(0).i(a.energy);
    writeItems(o, a);
    o.i(1).str("Danh hi\u1ec7u").str("Th\u00e0nh t\u00edch").i(1).str("C\u1ea5p").i(a.level);
    o.send(s, -12);
  }

  /** -427: another player's profile, or {0} when unknown. */
  void sendProfile(Server.Session s, int id) {
    Server.Account a = server.accountById(id);
    if (a == null) {
      new Server.Out().i(0).send(s, -427);
      return;
    }
    Server.Out o = new Server.Out().i(1).str(a.user).i(a.id).i(a.level).i(a.exp).i((int) a.money).b(a.playerClass).b(a.race);
    for (int i = 0; i < 8; i++) {
      o.i(a.stats[i]);
    }
    o.b(a.skinColor).b(a.faceType).b(a.hairColor).b(a.petType).i(a.health).i(a.maxHealth).b(0).i(a.energy);
    writeItems(o, a);
    o.send(s, -427);
  }

  /** Wears (on) or takes off an owned item: -429 to the player and to the others on the map. */
  void equip(Server.Session s, int itemId, boolean on) {
    Server.Account a = s.account;
    int category = category(itemId);
    int slot = slot(category);
    if (!a.items.contains(Integer.valueOf(itemId))) {
      new Server.Out().i(a.id).i(0).i(itemId).i(category).i(0).send(s, -429);
      return;
    }
    if (slot < 0) {
      if (!on) {
        new Server.Out().i(a.id).i(2).i(itemId).i(category).i(0).send(s, -429);
        return;
      }
      // a food or bait: used up, energy back
      a.items.remove(Integer.valueOf(itemId));
      a.energy = Math.min(100, a.energy + 10);
      new Server.Out().i(a.id).i(1).i(itemId).i(0).i(1).send(s, -429);
      new Server.Out().i(1).i(a.energy).i(a.level).i(a.exp).i(a.maxHealth).i(0).send(s, -431);
      return;
    }
    if (!on && worn(a, slot) != itemId) {
      new Server.Out().i(a.id).i(2).i(itemId).i(category).i(0).send(s, -429);
      return;
    }
    setWorn(a, slot, on ? itemId : 0);
    byte[] frame = new Server.Out().i(a.id).i(1).i(itemId).i(category).i(on ? 1 : 0).frame(0, -429, 0);
    s.send(frame);
    if (s.mapId >= 0) {
      server.broadcastMap(s.mapId, frame, s);
    }
  }

  /** Shows (1) or hides (0) the pet: -489 to the map, or to the player alone off the maps. */
  void showPet(Server.Session s, int show) {
    Server.Account a = s.account;
    if (a.petType == 0) {
      new Server.Out().b(0).send(s, -489);
      return;
    }
    a.petStatus = show > 0 ? 1 : 0;
    if (s.mapId >= 0) {
      server.broadcastMap(s.mapId, new Server.Out().b(1).i(s.mapId).i(a.id).i(a.petStatus).frame(0, -489, 0), null);
    } else {
      new Server.Out().b(1).i(-1).i(a.id).i(a.petStatus).send(s, -489);
    }
  }

  void sendShop(Server.Session s, int shopId) {
    List<Integer> goods = SHOPS.get(shopId);
    if (goods == null) {
      goods = SHOPS.get(15);
    }
    Server.Out o = new Server.Out().i(shopId).i(goods.size());
    for (Integer id : goods) {
      int[] info = ITEMS_INFO.get(id);
      o.i(id.intValue()).i(info[0]).str(itemName(id.intValue())).i(info[1]).i(info[2]).i(info[3]).i(info[4]).i(1).i(0)
          .date(0).str("M\u1eb7t h\u00e0ng " + itemName(id.intValue())).i(0).i(0).i(0).i(0).i(0).b(0).i(id.intValue());
    }
    o.send(s, -102);
  }

  /**
   * Buys itemId for the player (to == null) or as a gift for to; flag 1 pays the first price
   * with gems, 0 the second with money, as the client labels them. -104 {result, state, userId,
   * itemId, category, sprite}; state 0 is short of money, 1 of gems.
   */
  void buy(Server.Session s, int itemId, Server.Account to, int flag) {
    Server.Account a = s.account;
    int[] info = ITEMS_INFO.get(itemId);
    int price = info == null ? 0 : flag == 1 ? info[1] : info[2];
    if (info == null || price <= 0) {
      new Server.Out().i(2).i(0).i(a.id).i(itemId).i(0).b(0).send(s, -104);
      return;
    }
    if (flag == 1 ? a.gems < price : a.money < price) {
      new Server.Out().i(0).i(flag).i(a.id).i(itemId).i(info[0]).b(0).send(s, -104);
      return;
    }
    if (flag == 1) {
      a.gems -= price;
    } else {
      a.money -= price;
    }
    Server.Account owner = to == null ? a : to;
    owner.items.add(Integer.valueOf(itemId));
    int category = info[0];
    if (to != null) {
      new Server.Out().i(1).i(0).i(a.id).i(itemId).i(0).b(0).send(s, -104);
      Server.Session other = server.onlineById(to.id);
      if (other != null) {
        new Server.Out().str(a.user + " t\u1eb7ng b\u1ea1n " + itemName(itemId)).send(other, -80);
      }
      return;
    }
    int slot = slot(category);
    if (slot >= 0) {
      setWorn(a, slot, itemId);
      if (s.mapId >= 0) {
        server.broadcastMap(s.mapId, new Server.Out().i(a.id).i(1).i(itemId).i(category).i(1).frame(0, -429, 0), s);
      }
    }
    byte sprite = (byte) (category == 11 ? itemId % 10 : 0);
    if (sprite != 0) {
      a.petType = sprite;
      a.petStatus = 1;
    }
    byte[] frame = new Server.Out().i(1).i(0).i(a.id).i(itemId).i(category).b(sprite).frame(0, -104, 0);
    s.send(frame);
    if (sprite != 0 && s.mapId >= 0) {
      server.broadcastMap(s.mapId, frame, s);
    }
  }

  /** 24x24 PNG pictures for the ids: -105 {n×{id, 1, png}} or 433 {user, n, ...}. */
  void sendPictures(Server.Session s, int[] ids, int type, int user) {
    Server.Out o = new Server.Out();
    if (type == 433) {
      o.i(user);
    }
    o.i(ids.length);
    for (int id : ids) {
      o.i(id).i(1).bytes(picture(id));
    }
    o.send(s, type);
  }

  /**
   * An item's picture: only its own part of the 24x24 figure Pet.paint draws it over (head 4..18 x
   * 0..14, body below), transparent elsewhere, in a colour of the item's own (the factor spreads
   * the catalogue's hues apart, odd and even ids differ in brightness); items not worn get a square.
   */
  static byte[] picture(int id) {
    BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    g.setColor(new Color(Color.HSBtoRGB(id * 0.0868078f % 1, 0.9f, id % 2 == 0 ? 0.6f : 0.95f)));
    switch (category(id)) {
      case 4: g.fillArc(3, -1, 16, 10, 0, 180); g.fillRect(3, 3, 2, 8); g.fillRect(17, 3, 2, 8); break; // hair
      case 12: g.fillRect(6, 0, 10, 2); g.fillRect(2, 2, 18, 2); break;                                 // hat
      case 22: g.fillRect(5, 4, 12, 1); g.fillRect(6, 4, 4, 3); g.fillRect(12, 4, 4, 3); break;         // eyes
      case 21: g.fillRect(7, 13, 8, 2); break;                                                          // neck
      case 7: case 20: g.fillRect(4, 14, 14, 10); break;                                                // body
      case 13: g.fillRect(19, 4, 2, 16); g.fillRect(17, 16, 6, 2); break;                               // hand
      default: g.fillRect(6, 6, 12, 12);
    }
    g.dispose();
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ImageIO.write(img, "png", bytes);
      return bytes.toByteArray();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  // ---- NPCs, lottery, rankings ----------------------------------------------------------------
  void npcTalk(Server.Session s) {
    Object npc = s.data.remove("npc");
    s.data.put("pirateShown", Boolean.valueOf(!"lottery".equals(npc)));
    boolean claimed = Boolean.TRUE.equals(s.account.data.get("rewardClaimed"));
    if ("lottery".equals(npc)) {
      new Server.Out().str("V\u00e9 s\u1ed1").str("V\u00e9 s\u1ed1 s\u1ed5 v\u00e0o l\u00fac 5 gi\u1edd m\u1ed7i ng\u00e0y.")
          .str("Ch\u00fac b\u1ea1n may m\u1eafn!").bool(false).send(s, -126);
      return;
    }
    new Server.Out().str("C\u01b0\u1edbp bi\u1ec3n").str("Ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 \u0111\u1ec3 nh\u1eadn th\u01b0\u1edfng t\u1eeb thuy\u1ec1n tr\u01b0\u1edfng Jack Sparrow.")
        .str("Ph\u1ea7n th\u01b0\u1edfng: " + rewardMoney + " xu").bool(!claimed).send(s, -126);
  }

  /**
   * The pirate's reward, once per account and only after the pirate's page: money and experience
   * (a level up sends -431).
   */
  void claim(Server.Session s) {
    Server.Account a = s.account;
    if (!Boolean.TRUE.equals(s.data.remove("pirateShown")) || Boolean.TRUE.equals(a.data.get("rewardClaimed"))) {
      new Server.Out().i(0).send(s, -435);
      return;
    }
    a.data.put("rewardClaimed", Boolean.TRUE);
    a.money += rewardMoney;
    a.exp += rewardExp;
    if (a.exp >= 100) {
      a.exp -= 100;
      a.level++;
    }
    new Server.Out().i(rewardMoney).send(s, -435);
    new Server.Out().i(1).i(a.energy).i(a.level).i(a.exp).i(a.maxHealth).i(0).send(s, -431);
  }

  @SuppressWarnings("unchecked")
  void buyTicket(Server.Session s, int number) {
    Server.Account a = s.account;
    if (a.money < ticketPrice) {
      new Server.Out().i(4).i(0).send(s, -428);
      return;
    }
    a.money -= ticketPrice;
    data(a, "tickets", new ArrayList<Integer>()).add(Integer.valueOf(number));
    new Server.Out().i(1).send(s, -436);
  }

  @SuppressWarnings("unchecked")
  void lotteryResults(Server.Session s) {
    s.data.put("npc", "lottery");
    Server.Out o = new Server.Out();
    List<Object[]> rows;
    synchronized (this) {
      draw();
      rows = new ArrayList<Object[]>(winners);
    }
    o.i(rows.size());
    for (Object[] r : rows) {
      o.str((String) r[0]).i(((Integer) r[1]).intValue());
    }
    o.str("K\u1ebft qu\u1ea3: " + String.format("%03d", drawn)).send(s, -127);
  }

  /**
   * The lottery is drawn every drawEveryMs (a day, at 5:00 local time): the result at random among
   * the numbers that were on offer, who held it (their tickets end with the draw), and new numbers.
   * Returns the numbers on offer until the next draw.
   */
  @SuppressWarnings("unchecked")
  synchronized int[] draw() {
    long now = System.currentTimeMillis();
    long period = (now + TimeZone.getDefault().getOffset(now) - 5 * 3600000L) / drawEveryMs;
    if (offered != null && period == drawPeriod) {
      return offered;
    }
    if (offered == null) {
      offered = numbers();
    }
    drawn = offered[RANDOM.nextInt(offered.length)];
    offered = numbers();
    drawPeriod = period;
    winners.clear();
    for (Server.Account a : server.accounts()) {
      List<Integer> t = (List<Integer>) a.data.remove("tickets");
      for (int i = 0; t != null && i < t.size(); i++) {
        if (t.get(i).intValue() == drawn) {
          winners.add(new Object[] {a.user, t.get(i)});
        }
      }
    }
    return offered;
  }

  static int[] numbers() {
    int[] n = new int[10];
    for (int i = 0; i < n.length; i++) {
      n[i] = RANDOM.nextInt(1000);
    }
    return n;
  }

  void sendRanking(Server.Session s) {
    List<Server.Account> all = server.accounts();
    Collections.sort(all, new Comparator<Server.Account>() {
      public int compare(Server.Account x, Server.Account y) {
        return x.money == y.money ? x.user.compareTo(y.user) : (x.money > y.money ? -1 : 1);
      }
    });
    int n = Math.min(10, all.size());
    Server.Out o = new Server.Out().bool(true).i(n);
    for (int i = 0; i < n; i++) {
      o.str(all.get(i).user).i((int) all.get(i).money);
    }
    o.send(s, -124);
  }

  // ---- online gift box and gift codes ---------------------------------------------------------
  static long giftAt(Server.Account a) {
    return data(a, "giftAt", Long.valueOf(System.currentTimeMillis() + giftDelayMs)).longValue();
  }

  void timeUp(Server.Session s) {
    long left = giftAt(s.account) - System.currentTimeMillis();
    if (left > 0) {
      new Server.Out().lng(left).send(s, -481);
      return;
    }
    s.account.data.put("giftReady", Boolean.TRUE);
    new Server.Out().send(s, -487);
  }

  void openGifts(Server.Session s) {
    Server.Account a = s.account;
    if (a.data.remove("giftReady") == null) {
      new Server.Out().i(0).send(s, -486);
      return;
    }
    a.money += 1000;
    a.items.add(Integer.valueOf(101));
    new Server.Out().i(2).str("Xu").i(1000).str(itemName(101)).i(1).send(s, -486);
  }

  void startGiftTimer(Server.Session s) {
    s.account.data.put("giftAt", Long.valueOf(System.currentTimeMillis() + giftDelayMs));
    new Server.Out().lng(giftDelayMs).send(s, -481);
  }

  @SuppressWarnings("unchecked")
  void giftCode(Server.Session s, String code) {
    Integer money = CODES.get(code.trim().toUpperCase());
    if (money == null) {
      new Server.Out().bool(false).send(s, -129);
      return;
    }
    Set<String> used = data(s.account, "codes", new HashSet<String>());
    if (!used.add(code.trim().toUpperCase())) {
      new Server.Out().i(2).send(s, -491);
      return;
    }
    s.account.money += money.intValue();
    new Server.Out().bool(true).send(s, -129);
  }

  // ---- pushes (notices, searches, records) -----------------------------------------------------
  public Server server() {
    return server;
  }

  /** -13: a notice scrolling across the top of every client. */
  public synchronized void notice(String text) {
    byte[] frame = new Server.Out().str(text).i(0).frame(0, -13, 0);
    for (Server.Session s : server.sessions()) {
      s.send(frame);
    }
  }

  /** -186: pushes user's contact list (it opens on the map screen). */
  public void pushContacts(String user) {
    Server.Session s = server.online(user);
    if (s != null) {
      sendContacts(s);
    }
  }

  /** A text mail from one account to another (pushed with -417 when online). */
  public void mailText(String from, String to, String text) {
    mail(server.account(to), server.account(from), text, TEXT);
  }

  /** -80: an alert to one user. */
  public void alert(String user, String text) {
    Server.Session s = server.online(user);
    if (s != null) {
      new Server.Out().str(text).send(s, -80);
    }
  }

  /** -120: the accounts whose names start with prefix (-1 = refused for an empty prefix). */
  public void search(String user, String prefix) {
    Server.Session s = server.online(user);
    if (s == null) {
      return;
    }
    if (prefix.length() == 0) {
      new Server.Out().i(-1).send(s, -120);
      return;
    }
    List<Server.Account> found = new ArrayList<Server.Account>();
    for (Server.Account a : server.accounts()) {
      if (a.user.toLowerCase().startsWith(prefix.toLowerCase())) {
        found.add(a);
      }
    }
    Server.Out o = new Server.Out().i(found.size());
    for (Server.Account a : found) {
      o.i(a.id).str(a.user).i(a.level).i(data(a, "wins", Integer.valueOf(0)).intValue())
          .i(data(a, "losses", Integer.valueOf(0)).intValue()).str(server.onlineById(a.id) != null ? "online" : "")
          .i(0).b(a.playerClass).b(a.race);
      for (int i = 0; i < 8; i++) {
        o.i(a.stats[i]);
      }
    }
    if (found.size() > 0) {
      o.i(found.size());
    }
    o.send(s, -120);
  }

  /** -438: a player's wins and losses in the three card games. */
  public void record(String user, int id, int[] six) {
    Server.Session s = server.online(user);
    if (s != null) {
      Server.Out o = new Server.Out().i(id);
      for (int v : six) {
        o.i(v);
      }
      o.send(s, -438);
    }
  }
}
