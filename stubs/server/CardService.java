/*
 * Stand-in server, card part (not the real game server): the card tables and caro for the
 * client in src/main/java, computed from the requests and this service's own in-memory state.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimerTask;

/**
 * Card rooms and tables: Tien Len (33 ranked, 39 counting cards), caro (37) and Ba Cay (333).
 * Rooms and tables per game, seats, ready flags, a shuffled deal, turns with a timer, plays that
 * must beat the last one, round end and money by the bet, chat, invitations, table bet, leave,
 * kick, rejoin. A card is 0..51: rank card / 4 (0 = 3 ... 11 = A, 12 = 2), suit card % 4
 * (spades, clubs, diamonds, hearts).
 */
public class CardService extends Server.Service {
  static final int ROOM_LIST = 301, JOIN = 315, LEAVE = 316, TABLE_MESSAGE = 308,
      REJOIN = 319, CONTINUE = 1300, MOVE = 309, TABLE_CHAT = 1301, INVITE = 121, INVITE_REPLY = 122,
      BET_ANSWER = 203;
  static final int CHAT = 0, READY = 1, PLAY = 2, PASS = 3, SET_BET = 4, REVEAL = 5, SIDE_BET = 6;
  static final int[] GAMES = {33, 37, 39, 333};
  static final String[] PREFIX = {"TL", "CR", "DL", "BC"};
  static final int TABLES_PER_ROOM = 4;
  /** Seconds of a turn (Tien Len, caro) and of the Ba Cay reveal phase; tests shorten them. */
  public static int turnSeconds = 20;
  public static int caroSeconds = 30;
  public static int readySeconds = 15;

  /** The running service (tests look at its tables). */
  public static CardService current;
  final Random random = new Random();
  final Map<String, Table> tables = new LinkedHashMap<String, Table>();
  Server server;

  public static class Player {
    public String name;
    Server.Session session;
    public boolean ready;
    public List<Integer> hand = new ArrayList<Integer>();
    boolean passed, revealed, out;

    Player(String name, Server.Session s) {
      this.name = name;
      this.session = s;
    }
  }

  static class SideBet {
    byte kind;
    String inviter, target;
    long bet;
  }

  public class Table {
    public final int game, room, index;
    public final String code;
    public long bet;
    public boolean playing;
    public final List<Player> players = new ArrayList<Player>();
    // Tien Len
    int[] last;
    String lastPlayer;
    public String turn;
    long turnStart;
    String winner;
    // caro
    public byte[] board;
    // Ba Cay
    List<SideBet> sideBets = new ArrayList<SideBet>();
    TimerTask timer;

    Table(int game, int room, int index, long bet) {
      this.game = game;
      this.room = room;
      this.index = index;
      this.bet = bet;
      this.code = PREFIX[gameIndex(game)] + pad(room) + index;
    }

    int max() {
      return game == 333 ? 6 : game == 37 ? 2 : 4;
    }

    Player player(String name) {
      for (Player p : players) {
        if (p.name.equals(name)) {
          return p;
        }
      }
      return null;
    }

    String host() {
      return players.isEmpty() ? "" : players.get(0).name;
    }

    void send(Server.Out o, int type) {
      for (Player p : players) {
        if (p.session != null) {
          o.send(p.session, 0, type, game);
        }
      }
    }
  }

  static int gameIndex(int game) {
    for (int i = 0; i < GAMES.length; i++) {
      if (GAMES[i] == game) {
        return i;
      }
    }
    return 0;
  }

  static String pad(int n) {
    String s = "000" + n;
    return s.substring(s.length() - 4);
  }

  public void install(Server server) {
    this.server = server;
    current = this;
    int[] codes = {ROOM_LIST, JOIN, LEAVE, TABLE_MESSAGE, REJOIN, CONTINUE, MOVE, TABLE_CHAT,
        INVITE, INVITE_REPLY, BET_ANSWER};
    server.on(this, codes);
    for (int g = 0; g < GAMES.length; g++) {
      for (int r = 1; r <= 2; r++) {
        int room = g * 2 + r;
        for (int t = 0; t < TABLES_PER_ROOM; t++) {
          Table table = new Table(GAMES[g], room, t, r == 1 ? 1000 : 5000);
          tables.put(table.code, table);
        }
      }
    }
  }

  /** The table the user sits at, or null. */
  public Table tableOf(String user) {
    for (Table t : tables.values()) {
      if (t.player(user) != null) {
        return t;
      }
    }
    return null;
  }

  public Table table(String code) {
    return tables.get(code);
  }

  public void handle(Server server, Server.Session s, Server.Frame f) throws IOException {
    if (s.account == null) {
      return;
    }
    String me = s.account.user;
    switch (f.type) {
      case ROOM_LIST: {
        // the lobby and the tables are screens of their own: the player is off the map until sendEnterMap
        server.leaveMap(s);
        int page = f.readInt();
        int game = f.readInt();
        Integer room = (Integer) s.data.get("cardRoom");
        tableList(s, room != null && roomGame(room) == game ? room : gameIndex(game) * 2 + 1 + Math.min(page, 1));
        return;
      }
      case JOIN: {
        server.leaveMap(s);
        String code = f.readStr();
        join(s, tables.get(code));
        return;
      }
      case LEAVE:
        leave(s, me, f.readInt());
        return;
      case TABLE_MESSAGE: {
        int kind = f.readInt();
        String key = f.readStr();
        String text = f.readStr();
        tableMessage(s, me, kind, key, text);
        return;
      }
      case TABLE_CHAT: {
        f.readStr();
        f.readStr();
        String text = f.readStr();
        Table t = tableOf(me);
        if (t != null && text.length() > 0) {
          t.send(new Server.Out().str(t.code).str(me).str(text), 308);
        }
        return;
      }
      case REJOIN:
        rejoin(s, f.readStr());
        return;
      case CONTINUE:
        setReady(tableOf(me), me, true);
        return;
      case MOVE: {
        f.readStr();
        f.readInt();
        caroMove(tableOf(me), me, f.readInt());
        return;
      }
      case INVITE:
        invite(s, me, f.readStr());
        return;
      case INVITE_REPLY: {
        int answer = f.readInt();
        if (answer == 0) {
          acceptInvite(s);
        }
        return;
      }
      case BET_ANSWER: {
        String player = f.readStr();
        String opponent = f.readStr();
        boolean accept = f.readBool();
        long bet = f.readLong();
        byte type = f.readByte();
        betAnswer(s, me, opponent, accept, bet, type);
        return;
      }
      default:
    }
  }

  int roomGame(int room) {
    return GAMES[Math.min(3, (room - 1) / 2)];
  }

  void tableList(Server.Session s, int room) {
    s.data.put("cardRoom", room);
    List<Table> list = new ArrayList<Table>();
    for (Table t : tables.values()) {
      if (t.room == room) {
        list.add(t);
      }
    }
    Server.Out o = new Server.Out();
    o.i(list.size());
    for (Table t : list) {
      o.str(t.code).i(t.players.size()).lng(t.bet).i(t.playing ? 1 : 0);
    }
    o.send(s, 0, 301, roomGame(room));
  }

  // ---- join / leave / rejoin -------------------------------------------------------------
  void join(Server.Session s, Table t) {
    String me = s.account.user;
    if (t == null || t.players.size() >= t.max() || t.playing || tableOf(me) != null) {
      alert(s, t == null ? "Bàn không tồn tại" : tableOf(me) != null ? "Bạn đang ngồi ở bàn khác" : "Bàn đã đầy hoặc đang chơi");
      return;
    }
    if (s.account.money < t.bet) {
      alert(s, "Bạn không đủ tiền để vào bàn này");
      return;
    }
    s.data.put("cardRoom", t.room);
    t.players.add(new Player(me, s));
    for (Player p : t.players) {
      if (p.session != null) {
        sendJoin(p.session, t);
      }
    }
    sendReady(t, null);
  }

  void sendJoin(Server.Session to, Table t) {
    Server.Out o = new Server.Out();
    o.b(1).str(t.code).lng(t.bet).i(t.players.size()).bool(t.playing);
    for (Player p : t.players) {
      Server.Account a = server.account(p.name);
      o.str(p.name).lng(a.money).i(a.id).i(a.level).i(a.exp).bool(p.ready).i(0).b(a.playerClass).b(a.race);
      for (int k = 0; k < 8; k++) {
        o.i(k < a.stats.length ? a.stats[k] : 0);
      }
    }
    o.i(0);
    if (t.game == 333) {
      o.str(t.host());
    }
    o.send(to, 0, 315, t.game);
  }

  void leave(Server.Session s, String me, int game) {
    Table t = tableOf(me);
    if (t != null) {
      removePlayer(t, t.player(me), false);
    }
    new Server.Out().str(t == null ? "" : t.code).str(me).bool(true).send(s, 0, 316, t == null ? game : t.game);
  }

  /** Takes a player off a table; kicked players get -320, the others 310. */
  void removePlayer(Table t, Player p, boolean kicked) {
    boolean wasTurn = p.name.equals(t.turn);
    int at = t.players.indexOf(p);
    t.players.remove(p);
    for (SideBet b : new ArrayList<SideBet>(t.sideBets)) {
      if (b.inviter.equals(p.name) || b.target.equals(p.name)) {
        t.sideBets.remove(b);
      }
    }
    if (kicked && p.session != null) {
      new Server.Out().str(t.code).send(p.session, 0, -320, t.game);
    }
    boolean midRound = t.playing && t.game != 333;
    if (midRound && t.players.size() < 2) {
      cancelTimer(t);
      if (t.game == 37) {
        Player w = t.players.isEmpty() ? null : t.players.get(0);
        if (w != null) {
          caroEnd(t, w.name, p.name);
        } else {
          t.playing = false;
        }
      } else if (!t.players.isEmpty()) {
        Player w = t.players.get(0);
        tienLenEnd(t, w, p);
      } else {
        t.playing = false;
      }
      notifyLeave(t, p.name, false, null);
      return;
    }
    String next = null;
    if (midRound) {
      next = t.turn;
      if (wasTurn && !t.players.isEmpty()) {
        Player n = t.players.get(at % t.players.size());
        next = t.game == 37 ? n.name : nextActive(t, at - 1);
        t.turn = next;
        startTurnTimer(t);
      }
    }
    if (t.game == 333 && t.playing && t.players.size() < 2) {
      cancelTimer(t);
      t.playing = false;
    }
    notifyLeave(t, p.name, midRound, next);
    if (!t.playing) {
      sendReady(t, null);
    }
  }

  void notifyLeave(Table t, String name, boolean flag, String next) {
    Server.Out o = new Server.Out();
    o.str(t.code).str(name).bool(flag);
    if (t.game == 333) {
      o.str(t.host());
    }
    if (flag && t.game != 333) {
      o.str(next == null ? "" : next).bool(t.last == null);
    }
    t.send(o, 310);
  }

  void rejoin(Server.Session s, String code) {
    String me = s.account.user;
    Table t = tableOf(me);
    if (t == null || !t.playing) {
      alert(s, "Ván chơi đã kết thúc");
      return;
    }
    Player p = t.player(me);
    p.session = s;
    sendJoin(s, t);
    Server.Out o = new Server.Out();
    if (t.game == 33 || t.game == 39) {
      o.str(t.code).str(me).bool(t.last == null).b(p.hand.size());
      for (int c : p.hand) {
        o.b(c);
      }
      o.bool(t.last != null).i(secondsLeft(t, turnSeconds)).str(t.turn);
      for (Player q : t.players) {
        o.bool(q.passed);
      }
    } else if (t.game == 333) {
      o.i(0).str(t.code);
      for (int c : p.hand) {
        o.b(c);
      }
      o.i(turnSeconds - secondsLeft(t, turnSeconds)).i(turnSeconds).str(t.host()).bool(p.revealed);
      if (!p.revealed) {
        o.b(0);
      }
    } else {
      for (int i = 0; i < 400; i++) {
        o.b(t.board[i] < 0 ? -1 : t.board[i] == t.players.indexOf(p) ? 0 : 1);
      }
      o.i(secondsLeft(t, caroSeconds)).str(t.turn);
    }
    o.send(s, 0, 319, t.game);
  }

  /** A dropped connection keeps the seat while a round is on (for rejoin). */
  public void closed(Server server, Server.Session s) {
    if (s.account == null) {
      return;
    }
    Table t = tableOf(s.account.user);
    if (t == null) {
      return;
    }
    Player p = t.player(s.account.user);
    if (p.session != s) {
      return;
    }
    if (t.playing) {
      p.session = null;
    } else {
      removePlayer(t, p, false);
    }
  }

  // ---- table messages -------------------------------------------------------------------
  void tableMessage(Server.Session s, String me, int kind, String key, String text) {
    Table t = tableOf(me);
    if (kind == CHAT && text.length() == 0) {
      acceptInvite(s);
      return;
    }
    if (t == null) {
      return;
    }
    switch (kind) {
      case CHAT:
        t.send(new Server.Out().str(t.code).str(me).str(text), 308);
        return;
      case READY:
        setReady(t, me, "1".equals(text));
        return;
      case PLAY:
        play(t, t.player(me), parseCards(text));
        return;
      case PASS:
        pass(t, t.player(me));
        return;
      case SET_BET:
        setBet(t, s, me, Long.parseLong(text));
        return;
      case REVEAL:
        reveal(t, t.player(me));
        return;
      case SIDE_BET: {
        int colon = text.indexOf(':');
        offerSideBet(t, s, me, (byte) Integer.parseInt(text.substring(0, colon)), text.substring(colon + 1));
        return;
      }
      default:
    }
  }

  static int[] parseCards(String text) {
    if (text.length() == 0) {
      return new int[0];
    }
    String[] parts = text.split(",");
    int[] c = new int[parts.length];
    for (int i = 0; i < c.length; i++) {
      c[i] = Integer.parseInt(parts[i].trim());
    }
    return c;
  }

  void alert(Server.Session s, String hint) {
    new Server.Out().b(0).str(hint).send(s, 0, -122, 0);
  }

  void setReady(Table t, String me, boolean ready) {
    if (t == null || t.playing || t.player(me) == null) {
      return;
    }
    t.player(me).ready = ready;
    int notReady = 0;
    Player last = null;
    for (Player p : t.players) {
      if (!p.ready) {
        notReady++;
        last = p;
      }
    }
    if (t.players.size() >= 2 && notReady == 0) {
      startRound(t);
      return;
    }
    sendReady(t, t.players.size() >= 2 && notReady == 1 ? last : null);
  }

  /** 307 not started: who is ready; hinted is told to get ready before the countdown ends. */
  void sendReady(Table t, Player hinted) {
    for (Player p : t.players) {
      if (p.session == null) {
        continue;
      }
      Server.Out o = new Server.Out();
      if (t.game == 333) {
        o.bool(true);
      }
      o.i(0).str(t.code).bool(false);
      int n = 0;
      for (Player q : t.players) {
        if (q.ready) {
          n++;
        }
      }
      o.i(n);
      for (Player q : t.players) {
        if (q.ready) {
          o.str(q.name);
        }
      }
      if (p == hinted) {
        o.i(0).str("Mọi người đã sẵn sàng, bạn còn " + readySeconds + " giây");
      }
      o.send(p.session, 0, 307, t.game);
    }
  }

  void setBet(Table t, Server.Session s, String me, long bet) {
    if (!me.equals(t.host()) || t.playing || bet <= 0) {
      new Server.Out().i(0).str(t.code).bool(false).lng(t.bet).i(0).str("Chỉ chủ bàn được đổi mức cược khi chưa chơi")
          .send(s, 0, 312, t.game);
      return;
    }
    t.bet = bet;
    for (Player p : t.players) {
      p.ready = false;
    }
    t.send(new Server.Out().i(0).str(t.code).bool(true).lng(bet), 312);
    for (Player p : new ArrayList<Player>(t.players)) {
      if (server.account(p.name).money < bet) {
        removePlayer(t, p, true);
      }
    }
  }

  // ---- rounds ---------------------------------------------------------------------------
  List<Integer> deck() {
    List<Integer> d = new ArrayList<Integer>();
    for (int i = 0; i < 52; i++) {
      d.add(i);
    }
    Collections.shuffle(d, random);
    return d;
  }

  void startRound(Table t) {
    for (Player p : new ArrayList<Player>(t.players)) {
      if (server.account(p.name).money < t.bet) {
        removePlayer(t, p, true);
      }
    }
    if (t.players.size() < 2) {
      return;
    }
    t.playing = true;
    t.last = null;
    t.lastPlayer = null;
    t.sideBets.clear();
    List<Integer> d = deck();
    for (Player p : t.players) {
      p.ready = false;
      p.passed = false;
      p.revealed = false;
      p.out = false;
      p.hand.clear();
    }
    if (t.game == 37) {
      t.board = new byte[400];
      Arrays.fill(t.board, (byte) -1);
      t.turn = t.players.get(random.nextInt(2)).name;
      t.send(new Server.Out().i(0).str(t.code).bool(true).str(t.turn).i(0), 307);
      startTurnTimer(t);
      return;
    }
    if (t.game == 333) {
      t.send(new Server.Out().bool(true).i(0).str(t.code).bool(true), 307);
      for (Player p : t.players) {
        for (int k = 0; k < 3; k++) {
          p.hand.add(d.remove(0));
        }
        if (p.session != null) {
          new Server.Out().i(0).str(t.code).str("").bytes(bytes(p.hand)).i(turnSeconds).send(p.session, 0, 313, t.game);
        }
      }
      t.send(new Server.Out().i(turnSeconds), 213);
      startTurnTimer(t);
      return;
    }
    t.send(new Server.Out().i(0).str(t.code).bool(true).str("").i(0), 307);
    Player first = null;
    for (Player p : t.players) {
      for (int k = 0; k < 13; k++) {
        p.hand.add(d.remove(0));
      }
      Collections.sort(p.hand);
      if (first == null || p.hand.get(0) < first.hand.get(0)) {
        first = p;
      }
    }
    if (t.winner != null && t.player(t.winner) != null) {
      first = t.player(t.winner);
    }
    t.turn = first.name;
    for (Player p : t.players) {
      if (p.session != null) {
        new Server.Out().i(0).str(t.code).str("").bytes(bytes(p.hand)).str(t.turn).bool(true).send(p.session, 0, 313, t.game);
      }
    }
    startTurnTimer(t);
  }

  static byte[] bytes(List<Integer> cards) {
    byte[] b = new byte[cards.size()];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) (int) cards.get(i);
    }
    return b;
  }

  void startTurnTimer(final Table t) {
    cancelTimer(t);
    t.turnStart = System.currentTimeMillis();
    final String turn = t.turn;
    int secs = t.game == 37 ? caroSeconds : turnSeconds;
    t.timer = server.schedule(new Runnable() {
      public void run() {
        timeUp(t, turn);
      }
    }, secs * 1000L);
  }

  /** After a round: seats of dropped connections are freed. */
  void dropGone(Table t) {
    for (Player p : new ArrayList<Player>(t.players)) {
      if (p.session == null) {
        t.players.remove(p);
        notifyLeave(t, p.name, false, null);
      }
    }
  }

  void cancelTimer(Table t) {
    if (t.timer != null) {
      t.timer.cancel();
      t.timer = null;
    }
  }

  int secondsLeft(Table t, int total) {
    long left = total - (System.currentTimeMillis() - t.turnStart) / 1000;
    return (int) Math.max(0, left);
  }

  /** The turn ran out: Tien Len passes (or leads the lowest card), caro plays a free cell, Ba Cay ends. */
  void timeUp(Table t, String turn) {
    if (!t.playing) {
      return;
    }
    if (t.game == 333) {
      baCayEnd(t);
      return;
    }
    if (!turn.equals(t.turn)) {
      return;
    }
    Player p = t.player(turn);
    if (t.game == 37) {
      int cell;
      do {
        cell = random.nextInt(400);
      } while (t.board[cell] != -1);
      caroMove(t, turn, cell);
    } else if (t.last == null) {
      play(t, p, new int[] {p.hand.get(0)});
    } else {
      pass(t, p);
    }
  }

  // ---- Tien Len -------------------------------------------------------------------------
  /** Kind of a set of cards (sorted): 1 single, 2 pair, 3 triple, 4 four, 5 straight, 6 pair run; 0 invalid. */
  static int kind(int[] c) {
    int n = c.length;
    if (n == 0) {
      return 0;
    }
    boolean same = true;
    for (int i = 1; i < n; i++) {
      same &= c[i] / 4 == c[0] / 4;
    }
    if (same && n <= 4) {
      return n;
    }
    if (c[n - 1] / 4 == 12) {
      return 0;
    }
    boolean run = n >= 3;
    for (int i = 1; i < n && run; i++) {
      run = c[i] / 4 == c[i - 1] / 4 + 1;
    }
    if (run) {
      return 5;
    }
    boolean pairs = n >= 6 && n % 2 == 0;
    for (int i = 0; i < n && pairs; i += 2) {
      pairs = c[i] / 4 == c[i + 1] / 4 && (i == 0 || c[i] / 4 == c[i - 2] / 4 + 1);
    }
    return pairs ? 6 : 0;
  }

  /** Whether play beats last by the ordinary Tien Len rules (null last: any valid set). */
  public static boolean beats(int[] play, int[] last) {
    int k = kind(play);
    if (k == 0) {
      return false;
    }
    if (last == null) {
      return true;
    }
    int lk = kind(last);
    int top = play[play.length - 1], lastTop = last[last.length - 1];
    if (k == lk && play.length == last.length) {
      return top > lastTop;
    }
    boolean lastTwos = last[0] / 4 == 12 && (lk == 1 || lk == 2);
    if (lastTwos && lk == 1 && (k == 4 || k == 6)) {
      return true;
    }
    if (lastTwos && lk == 2 && (k == 4 || (k == 6 && play.length >= 8))) {
      return true;
    }
    if (lk == 6 && last.length == 6 && k == 4) {
      return true;
    }
    return lk == 4 && k == 6 && play.length >= 8;
  }

  void play(Table t, Player p, int[] cards) {
    if (t.game != 33 && t.game != 39 || !t.playing || p == null || !p.name.equals(t.turn)) {
      if (p != null && p.session != null) {
        alert(p.session, "Chưa tới lượt của bạn");
      }
      return;
    }
    Arrays.sort(cards);
    for (int c : cards) {
      if (!p.hand.contains(c)) {
        alert(p.session, "Bạn không có lá bài này");
        return;
      }
    }
    if (!beats(cards, t.last)) {
      if (p.session != null) {
        alert(p.session, "Bài không hợp lệ hoặc không chặn được");
      }
      return;
    }
    for (int c : cards) {
      p.hand.remove(Integer.valueOf(c));
    }
    t.last = cards;
    t.lastPlayer = p.name;
    int at = t.players.indexOf(p);
    if (p.hand.isEmpty()) {
      sendPlay(t, p, cards, "", false);
      tienLenEnd(t, p, null);
      return;
    }
    String next = nextActive(t, at);
    boolean fresh = next.equals(p.name);
    if (fresh) {
      resetTrick(t);
    }
    t.turn = next;
    sendPlay(t, p, cards, next, fresh);
    startTurnTimer(t);
  }

  void resetTrick(Table t) {
    t.last = null;
    for (Player q : t.players) {
      q.passed = false;
    }
  }

  /** The next player after index at who has not passed in this trick (or the trick's owner). */
  String nextActive(Table t, int at) {
    int n = t.players.size();
    for (int k = 1; k <= n; k++) {
      Player q = t.players.get(((at + k) % n + n) % n);
      if (!q.passed || q.name.equals(t.lastPlayer)) {
        return q.name;
      }
    }
    return t.players.get(0).name;
  }

  void sendPlay(Table t, Player p, int[] cards, String next, boolean fresh) {
    byte[] b = new byte[cards.length];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) cards[i];
    }
    t.send(new Server.Out().i(0).str(t.code).str(p.name).i(p.hand.size()).bytes(b).str(next).bool(fresh), 309);
  }

  void pass(Table t, Player p) {
    if (t.game != 33 && t.game != 39 || !t.playing || p == null || !p.name.equals(t.turn) || t.last == null) {
      if (p != null && p.session != null) {
        alert(p.session, "Bạn không thể bỏ lượt lúc này");
      }
      return;
    }
    p.passed = true;
    String next = nextActive(t, t.players.indexOf(p));
    boolean fresh = next.equals(t.lastPlayer);
    if (fresh) {
      resetTrick(t);
    }
    t.turn = next;
    sendPlay(t, p, new int[0], next, fresh);
    startTurnTimer(t);
  }

  /** The round ends when winner's hand is empty (or all others left); money moves by the bet. */
  void tienLenEnd(Table t, Player winner, Player leaver) {
    cancelTimer(t);
    t.playing = false;
    t.winner = winner.name;
    List<Player> order = new ArrayList<Player>(t.players);
    order.remove(winner);
    Collections.sort(order, new java.util.Comparator<Player>() {
      public int compare(Player a, Player b) {
        return a.hand.size() - b.hand.size();
      }
    });
    order.add(0, winner);
    if (leaver != null) {
      order.add(leaver);
    }
    long[] change = new long[order.size()];
    for (int i = 1; i < order.size(); i++) {
      Player q = order.get(i);
      int left = q.hand.size();
      long pay = t.game == 39 ? t.bet * left / 13 * (left == 13 ? 2 : 1) + (left > 0 && left < 13 ? t.bet / 13 : 0)
          : t.bet * (left == 13 ? 3 : i);
      if (q == leaver) {
        pay = Math.max(pay, t.bet * 2);
      }
      Server.Account a = server.account(q.name);
      pay = Math.min(pay, a.money);
      a.money -= pay;
      change[i] = -pay;
      change[0] += pay;
    }
    server.account(winner.name).money += change[0];
    Server.Out o = new Server.Out();
    o.i(0).str(t.code).i(0).i(order.size());
    for (int i = 0; i < order.size(); i++) {
      Player q = order.get(i);
      byte[] counters = new byte[6];
      for (int c : q.hand) {
        if (c / 4 == 12 && i > 0) {
          counters[4]--; // the client's slot for held 2s ("heo")
        }
      }
      o.str(q.name).lng(change[i]).lng(server.account(q.name).money).bytes(counters).i(q.hand.size())
          .bytes(bytes(q.hand));
    }
    o.i(t.players.size());
    for (Player q : t.players) {
      o.str(q.name);
    }
    o.bool(false);
    t.send(o, 311);
    dropGone(t);
  }

  // ---- caro -----------------------------------------------------------------------------
  void caroMove(Table t, String me, int cell) {
    if (t == null || t.game != 37 || !t.playing) {
      return;
    }
    Player p = t.player(me);
    if (!me.equals(t.turn) || cell < 0 || cell >= 400 || t.board[cell] != -1) {
      if (p.session != null) {
        alert(p.session, me.equals(t.turn) ? "Ô này đã có quân" : "Chưa tới lượt của bạn");
      }
      return;
    }
    int mark = t.players.indexOf(p);
    t.board[cell] = (byte) mark;
    Player other = t.players.get(1 - mark);
    t.turn = other.name;
    t.send(new Server.Out().i(0).str(t.code).str(me).i(cell).str(other.name), 309);
    if (fiveInRow(t.board, cell)) {
      caroEnd(t, me, other.name);
      return;
    }
    boolean full = true;
    for (byte b : t.board) {
      full &= b != -1;
    }
    if (full) {
      caroEnd(t, null, null);
      return;
    }
    startTurnTimer(t);
  }

  static boolean fiveInRow(byte[] board, int cell) {
    int[][] dirs = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
    int x = cell % 20, y = cell / 20;
    for (int[] d : dirs) {
      int n = 1;
      for (int s = -1; s <= 1; s += 2) {
        int cx = x + d[0] * s, cy = y + d[1] * s;
        while (cx >= 0 && cx < 20 && cy >= 0 && cy < 20 && board[cy * 20 + cx] == board[cell]) {
          n++;
          cx += d[0] * s;
          cy += d[1] * s;
        }
      }
      if (n >= 5) {
        return true;
      }
    }
    return false;
  }

  /** 311 for caro: the winner first (a draw lists the players with 0). */
  void caroEnd(Table t, String winner, String loser) {
    cancelTimer(t);
    t.playing = false;
    String a = winner != null ? winner : t.players.get(0).name;
    String b = loser != null ? loser : t.players.size() > 1 ? t.players.get(1).name : a;
    long pay = 0;
    if (winner != null) {
      Server.Account la = server.account(loser);
      pay = Math.min(t.bet, la.money);
      la.money -= pay;
      server.account(winner).money += pay;
    }
    Server.Out o = new Server.Out();
    o.i(0).str(t.code).i(2);
    o.str(a).lng(pay).lng(server.account(a).money);
    o.str(b).lng(-pay).lng(server.account(b).money);
    o.i(t.players.size());
    for (Player q : t.players) {
      o.str(q.name);
    }
    o.bool(false);
    t.send(o, 311);
    dropGone(t);
  }

  // ---- Ba Cay ---------------------------------------------------------------------------
  static int points(List<Integer> hand) {
    int sum = 0;
    for (int c : hand) {
      int r = c / 4;
      sum += r == 11 ? 1 : r == 12 ? 2 : r <= 6 ? r + 3 : 0;
    }
    return sum % 10;
  }

  /** Ties: the higher best card (suit diamonds > hearts > spades > clubs) wins. */
  static int compare(List<Integer> a, List<Integer> b) {
    int d = points(a) - points(b);
    return d != 0 ? d : best(a) - best(b);
  }

  static int best(List<Integer> hand) {
    int[] suitRank = {1, 0, 3, 2};
    int best = 0;
    for (int c : hand) {
      int r = c / 4;
      int v = (r == 11 ? 0 : r == 12 ? 1 : r + 2) * 4 + suitRank[c % 4];
      best = Math.max(best, v);
    }
    return best;
  }

  void reveal(Table t, Player p) {
    if (t.game != 333 || !t.playing || p.revealed) {
      return;
    }
    p.revealed = true;
    t.send(new Server.Out().i(0).str(t.code).str(p.name), 309);
    for (Player q : t.players) {
      if (!q.revealed) {
        return;
      }
    }
    baCayEnd(t);
  }

  void offerSideBet(Table t, Server.Session s, String me, byte kind, String target) {
    Player p = t.player(target);
    if (t.game != 333 || !t.playing || p == null || p.session == null || target.equals(me)
        || kind == 1 && (target.equals(t.host()) || me.equals(t.host()))) {
      new Server.Out().b(kind).b(0).str("Không thể cược với người này").send(s, 0, 201, t.game);
      return;
    }
    SideBet b = new SideBet();
    b.kind = kind;
    b.inviter = me;
    b.target = target;
    b.bet = t.bet;
    s.data.put("sideOffer", b);
    p.session.data.put("sideOffer", b);
    new Server.Out().b(kind).b(1).send(s, 0, 201, t.game);
    new Server.Out().b(kind).b(2).i(0).str(t.code).str(me).lng(b.bet).str(target).send(p.session, 0, 201, t.game);
  }

  void betAnswer(Server.Session s, String me, String opponent, boolean accept, long bet, byte type) {
    Table t = tableOf(me);
    SideBet b = (SideBet) s.data.remove("sideOffer");
    if (t == null || b == null || !b.target.equals(me) || !b.inviter.equals(opponent) || !t.playing) {
      return;
    }
    Player inviter = t.player(b.inviter);
    if (inviter == null || inviter.session == null) {
      return;
    }
    if (!accept) {
      new Server.Out().b(b.kind).b(0).str(me + " từ chối lời mời").send(inviter.session, 0, 203, t.game);
      return;
    }
    t.sideBets.add(b);
    new Server.Out().b(b.kind).b(1).i(0).str(t.code).str(me).lng(b.bet).str(b.target).send(inviter.session, 0, 203, t.game);
    if (b.kind == 1) {
      new Server.Out().b(1).b(1).i(0).str(t.code).str(b.inviter).lng(b.bet).str(b.target).send(s, 0, 203, t.game);
    } else {
      Player host = t.player(t.host());
      if (host != null && host.session != null) {
        new Server.Out().b(2).b(1).i(0).str(t.code).str(b.inviter).lng(b.bet).str(b.target).send(host.session, 0, 203, t.game);
      }
    }
  }

  /** Everyone's three cards against the dealer's, then the side bets; money moves by the bet. */
  void baCayEnd(Table t) {
    cancelTimer(t);
    t.playing = false;
    Player dealer = t.players.get(0);
    int n = t.players.size();
    long[] main = new long[n], side = new long[n], challenge = new long[n];
    List<String> notes = new ArrayList<String>();
    for (int i = 1; i < n; i++) {
      Player q = t.players.get(i);
      int c = compare(q.hand, dealer.hand);
      long v = c > 0 ? t.bet : c < 0 ? -t.bet : 0;
      main[i] += v;
      main[0] -= v;
      notes.add(q.name + " " + points(q.hand) + " điểm " + (v > 0 ? "thắng" : v < 0 ? "thua" : "hòa") + " chương");
    }
    for (SideBet b : t.sideBets) {
      int ia = t.players.indexOf(t.player(b.inviter)), ib = t.players.indexOf(t.player(b.target));
      if (ia < 0 || ib < 0) {
        continue;
      }
      int c = b.kind == 1 ? compare(t.players.get(ia).hand, t.players.get(ib).hand)
          : compare(t.players.get(ib).hand, dealer.hand);
      long v = c > 0 ? b.bet : c < 0 ? -b.bet : 0;
      if (b.kind == 1) {
        challenge[ia] += v;
        challenge[ib] -= v;
      } else {
        side[ia] += v;
        side[0] -= v;
      }
    }
    Map<String, Long> total = new HashMap<String, Long>();
    for (int i = 0; i < n; i++) {
      long sum = main[i] + side[i] + challenge[i];
      Server.Account a = server.account(t.players.get(i).name);
      if (sum < 0) {
        sum = -Math.min(-sum, a.money);
      }
      a.money += sum;
      total.put(a.user.toLowerCase(), sum);
    }
    Server.Out o = new Server.Out();
    o.i(0).str(t.code).i(n);
    for (int i = 0; i < n; i++) {
      Player q = t.players.get(i);
      long sum = total.get(q.name.toLowerCase());
      o.str(q.name).lng(sum).lng(server.account(q.name).money).bytes(bytes(q.hand)).lng(points(q.hand)).lng(side[i])
          .lng(challenge[i]).lng(sum);
    }
    o.i(notes.size());
    for (String s : notes) {
      o.str(s);
    }
    o.str(t.host()).bool(false);
    t.send(o, 311);
    t.sideBets.clear();
    dropGone(t);
  }

  // ---- invitations ----------------------------------------------------------------------
  void invite(Server.Session s, String me, String name) {
    Table t = tableOf(me);
    Server.Session target = server.online(name);
    if (t == null || target == null || target.account == null || name.equalsIgnoreCase(me)) {
      alert(s, "Không mời được " + name);
      return;
    }
    if (t.players.size() >= t.max() || target.account.money < t.bet) {
      // refused: 1 the table is full, 0 the guest has not the money for the bet
      new Server.Out().i(t.players.size() >= t.max() ? 1 : 0).send(s, 0, -121, t.game);
      return;
    }
    target.data.put("cardInvite", t.code);
    new Server.Out().i(2).str(String.valueOf(t.bet)).str(me).send(target, 0, -121, t.game);
  }

  void acceptInvite(Server.Session s) {
    String code = (String) s.data.remove("cardInvite");
    if (code != null) {
      join(s, tables.get(code));
    }
  }
}
