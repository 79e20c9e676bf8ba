/*
 * Stand-in server, login part: server list (-15, with the SMS table -14 before it), login
 * (-5 then -6, or -1 {reason}), registration (-2 / -3), password change (-407) and leaving a
 * game area (-7). Accounts are in memory (Server.addAccount); a few are seeded. SMS is billing
 * and is never confirmed.
 */
package server;

import java.io.IOException;

import unnamed.Crypto;

public class LoginService extends Server.Service {

  // request codes (unnamed.Network)
  static final int LOGIN = 5;
  static final int REGISTER = 2;
  static final int SERVER_LIST = 15;
  static final int CHANGE_PASSWORD = 407;
  static final int LOGOUT = 1000;

  // -1 reasons (ClientHandler -1)
  static final int WRONG_PASSWORD = 2;
  static final int NOT_ACTIVATED = 4;

  public void install(Server server) {
    server.on(this, LOGIN, REGISTER, SERVER_LIST, CHANGE_PASSWORD, LOGOUT);
    server.addAccount("demo", "123");
    server.addAccount("alice", "123").level = 12; // can sit at a fishing seat (level 10)
    server.addAccount("bobby", "123");
    Server.Account inactive = server.addAccount("smsuser", "123");
    inactive.activated = false;
  }

  public void handle(Server server, Server.Session s, Server.Frame f) throws IOException {
    switch (f.type) {
      case SERVER_LIST:
        sendSmsTable(s);
        new Server.Out().str(serverList(server, s)).send(s, -SERVER_LIST);
        return;
      case LOGIN:
        login(server, s, f.readStr(), Crypto.decrypt(f.readStr()));
        return;
      case REGISTER:
        register(server, s, f);
        return;
      case CHANGE_PASSWORD: {
        String old = Crypto.decrypt(f.readStr());
        String neu = Crypto.decrypt(f.readStr());
        String confirm = Crypto.decrypt(f.readStr());
        boolean ok = s.account != null && s.account.password.equals(old) && neu.equals(confirm) && neu.length() >= 3;
        if (ok) {
          s.account.password = neu;
        }
        new Server.Out().i(ok ? 1 : 0).send(s, -CHANGE_PASSWORD);
        return;
      }
      case LOGOUT:
        server.leaveMap(s);
        new Server.Out().i(1).send(s, -7);
        return;
      default:
        return;
    }
  }

  public void closed(Server server, Server.Session s) {
    server.leaveMap(s);
  }

  /** "0;url;notice" when an update is announced, otherwise this server's islands. */
  static String serverList(Server server, Server.Session s) {
    if (server.updateUrl != null) {
      return "0;" + server.updateUrl + ";" + server.updateNotice;
    }
    if (server.serverList != null) {
      return server.serverList;
    }
    String address = s.localHost() + ":" + server.getPort();
    return "1;1|" + address + ":0.0.2;2|" + address + ":0.0.0;3|" + address + ":0.0.1";
  }

  /** -14: 14 strings (number / prefix pairs) and the flags int (63: the six carrier cards). */
  static void sendSmsTable(Server.Session s) {
    String[] table = {"0000", "KH", "0000", "NAP", "", "", "", "", "0000", "GY", "0000", "NAP", "0000", "THE"};
    Server.Out out = new Server.Out();
    for (String t : table) {
      out.str(t);
    }
    out.i(63).send(s, -14);
  }

  static void login(Server server, Server.Session s, String user, String password) {
    Server.Account a = server.account(user);
    int reason = 0;
    if (a == null || !a.password.equals(password)) {
      reason = WRONG_PASSWORD;
    } else if (!a.activated) {
      sendSmsTable(s);
      reason = NOT_ACTIVATED;
    }
    if (reason != 0) {
      new Server.Out().i(reason).send(s, -1);
      return;
    }
    Server.Session old = server.online(a.user);
    if (old != null && old != s) {
      server.leaveMap(old);
      old.account = null;
      old.close();
    }
    s.account = a;
    s.mapId = -1;
    int played = a.data.containsKey("playedMinutes") ? (Integer) a.data.get("playedMinutes") : Integer.getInteger("playedMinutes." + a.user, 0); // minutes played today; limit on when set
    new Server.Out().i(a.id).i(0).i(0).bool(false).str("").i(0).i(played).bool(played > 0).i(a.accessLevel).bool(true)
        .send(s, -5);
    Server.Out c = new Server.Out().i(a.level).i(a.exp).b(a.playerClass).b(a.race);
    for (int v : a.stats) {
      c.i(v);
    }
    c.b(a.skinColor).b(a.faceType).i(a.health).i(a.maxHealth).i(a.energy).b(a.hairColor).b(a.petType)
        .i(0).i(a.petStatus).bytes(null).send(s, -6);
  }

  static void register(Server server, Server.Session s, Server.Frame f) throws IOException {
    String user = f.readStr();
    String password = Crypto.decrypt(f.readStr());
    f.readStr();
    f.readStr();
    f.readByte();
    f.readStr();
    f.readStr();
    f.readStr();
    String phone = f.readStr();
    boolean valid = user.length() >= 4 && user.length() <= 10 && password.length() >= 3
        && user.matches("[A-Za-z0-9_]+") && phone.matches("[0-9]{10,15}");
    Server.Account a = valid ? server.addAccount(user, password) : null;
    if (a == null) {
      new Server.Out().i(0).send(s, -3);
      return;
    }
    a.phone = phone;
    new Server.Out().str(Crypto.encrypt(user)).str(Crypto.encrypt(password)).send(s, -2);
  }
}
