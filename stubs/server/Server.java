/*
 * Stand-in game server for the client in src/main/java (a test tool, not the real service).
 * A plain Java 8 program: it listens on a loopback port (argument, default 19150), keeps all
 * state in memory (accounts, sessions online, the map each session is on) and answers the
 * client's requests with the messages the client's handlers read. Each game area adds one
 * <Area>Service.java and one line in services() below.
 *
 * Frame (both ways, big-endian): byte channel, int type, int subType, int length, payload.
 * Run: java -cp target/test-classes server.Server [port]
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Server {

  public static final int DEFAULT_PORT = 19150;

  /** The services; each area adds one line. */
  static Service[] services() {
    return new Service[] {
      new LoginService(),
      new CardService(),
      new SocialService(),
      new FarmService(),
      new WorldService(),
      new LuckyService(),
    };
  }

  // ---------------------------------------------------------------------------------------
  /** A part of the server: install() registers the request codes it answers with on(). */
  public abstract static class Service {
    /** Called once when the server starts. */
    public abstract void install(Server server);

    /** One request (runs while holding the server lock). */
    public abstract void handle(Server server, Session session, Frame request) throws IOException;

    /** The session's connection closed (runs while holding the server lock). */
    public void closed(Server server, Session session) {
    }
  }

  /** An account; services may keep their own data in {@link #data}. */
  public static class Account {
    public int id;
    public String user;
    public String password;
    public String phone = "";
    public boolean activated = true;
    public long money = 100000;
    public int gems = 50;
    public int level = 1;
    public int exp;
    public byte playerClass;
    public byte race;
    /** -6 fields after race: hairId, hpTarget, stamina, strength, agility, intelligence, vitality, luck, weaponId */
    public int[] stats = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    public byte skinColor;
    public byte faceType;
    public int health = 100;
    public int maxHealth = 100;
    /** A fight (emote 54) needs energy <= 80. */
    public int energy = 50;
    public byte hairColor;
    public byte petType;
    public int petStatus;
    public int accessLevel;
    /** Item ids owned. */
    public List<Integer> items = new ArrayList<Integer>();
    /** Per-area data, for example data.get("farm"). */
    public Map<String, Object> data = new HashMap<String, Object>();
  }

  /** One connected client. */
  public static class Session {
    public final Server server;
    public final int number;
    final Socket socket;
    private final DataOutputStream out;
    /** Logged-in account, or null. */
    public Account account;
    /** Map the player is on, -1 for none. */
    public int mapId = -1;
    public int x;
    public int y;
    /** Per-area session state. */
    public Map<String, Object> data = new HashMap<String, Object>();
    volatile boolean open = true;

    Session(Server server, int number, Socket socket) throws IOException {
      this.server = server;
      this.number = number;
      this.socket = socket;
      this.out = new DataOutputStream(socket.getOutputStream());
    }

    /** Writes one ready-made frame (see Out.frame). Errors close the session. */
    public void send(byte[] frame) {
      if (!open) {
        return;
      }
      try {
        synchronized (out) {
          out.write(frame);
          out.flush();
        }
      } catch (IOException e) {
        close();
      }
    }

    /** Sends out on channel 0 with sub-type 0. */
    public void send(int type, Out body) {
      send(body.frame(0, type, 0));
    }

    /** The host address this client reached the server at. */
    public String localHost() {
      return socket.getLocalAddress().getHostAddress();
    }

    public void close() {
      open = false;
      try {
        socket.close();
      } catch (IOException e) {
        // already closed
      }
    }

    public String name() {
      return account == null ? null : account.user;
    }
  }

  /** A request read from a client: fields are read in order. */
  public static class Frame {
    public final int channel;
    public final int type;
    public final int subType;
    final byte[] payload;
    private final ByteArrayInputStream bytes;
    private final DataInputStream in;

    Frame(int channel, int type, int subType, byte[] payload) {
      this.channel = channel;
      this.type = type;
      this.subType = subType;
      this.payload = payload;
      this.bytes = new ByteArrayInputStream(payload);
      this.in = new DataInputStream(bytes);
    }

    public int readInt() throws IOException { return in.readInt(); }
    public short readShort() throws IOException { return in.readShort(); }
    public byte readByte() throws IOException { return in.readByte(); }
    public boolean readBool() throws IOException { return in.readBoolean(); }
    public long readLong() throws IOException { return in.readLong(); }
    public String readStr() throws IOException { return in.readUTF(); }

    /** int length + bytes. */
    public byte[] readBytes() throws IOException {
      byte[] b = new byte[in.readInt()];
      in.readFully(b);
      return b;
    }

    /** int count + ints (Network's int[] arguments). */
    public int[] readInts() throws IOException {
      int[] v = new int[in.readInt()];
      for (int i = 0; i < v.length; i++) {
        v[i] = in.readInt();
      }
      return v;
    }

    public boolean hasMore() {
      return bytes.available() > 0;
    }
  }

  /** Builds a reply: chain the fields in order, then send it. */
  public static class Out {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public Out i(int v) { try { out.writeInt(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
    public Out sh(int v) { try { out.writeShort(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
    public Out b(int v) { try { out.writeByte(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
    public Out bool(boolean v) { try { out.writeBoolean(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
    public Out lng(long v) { try { out.writeLong(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
    public Out str(String v) { try { out.writeUTF(v == null ? "" : v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
    /** Milliseconds since the epoch; 0 = no date. */
    public Out date(long millis) { return lng(millis); }

    /** int length + bytes (null = length 0). */
    public Out bytes(byte[] v) {
      try {
        out.writeInt(v == null ? 0 : v.length);
        if (v != null) {
          out.write(v);
        }
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      return this;
    }

    /** The whole frame, for sending the same reply to several sessions. */
    public byte[] frame(int channel, int type, int subType) {
      byte[] payload = bytes.toByteArray();
      ByteArrayOutputStream f = new ByteArrayOutputStream(13 + payload.length);
      DataOutputStream d = new DataOutputStream(f);
      try {
        d.writeByte(channel);
        d.writeInt(type);
        d.writeInt(subType);
        d.writeInt(payload.length);
        d.write(payload);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      return f.toByteArray();
    }

    public void send(Session s, int channel, int type, int subType) {
      s.send(frame(channel, type, subType));
    }

    /** Channel 0, sub-type 0. */
    public void send(Session s, int type) {
      s.send(frame(0, type, 0));
    }
  }

  // ---------------------------------------------------------------------------------------
  private final ServerSocket listener;
  private final Map<Integer, Service> handlers = new HashMap<Integer, Service>();
  private final List<Service> installed = new ArrayList<Service>();
  private final List<Session> sessions = new ArrayList<Session>();
  private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
  private final Timer timer = new Timer("server-timer", true);
  private int nextAccountId = 1000;
  private int nextSession = 1;
  private volatile boolean running = true;

  /** Server list (MainScreen.parseServerList format) sent as -15; null = built from this server. */
  public volatile String serverList;
  /** When set, the list reply is "0;updateUrl;updateNotice" (update prompt); -Dupdate.url, -Dupdate.notice. */
  public volatile String updateUrl = System.getProperty("update.url");
  public volatile String updateNotice = System.getProperty("update.notice", "Có phiên bản mới");

  private Server(int port) throws IOException {
    listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    for (Service s : services()) {
      installed.add(s);
      s.install(this);
    }
  }

  /** The server started last in this JVM (tests). */
  public static volatile Server current;

  /** Starts a server on port (0 = any free port) and returns at once. */
  public static Server start(int port) throws IOException {
    final Server server = new Server(port);
    current = server;
    Thread t = new Thread(new Runnable() {
      public void run() {
        server.acceptLoop();
      }
    }, "server-accept");
    t.setDaemon(true);
    t.start();
    return server;
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
    Server s = start(port);
    System.out.println("stand-in server listening on " + s.listener.getInetAddress().getHostAddress() + ":" + s.getPort());
    while (true) {
      Thread.sleep(60000);
    }
  }

  public int getPort() {
    return listener.getLocalPort();
  }

  public void stop() {
    running = false;
    try {
      listener.close();
    } catch (IOException e) {
      // closing anyway
    }
    synchronized (this) {
      for (Session s : new ArrayList<Session>(sessions)) {
        s.close();
      }
    }
    timer.cancel();
  }

  /** Registers the service answering these request codes (one service per code). */
  public void on(Service service, int... types) {
    for (int type : types) {
      if (handlers.containsKey(type)) {
        throw new IllegalStateException("request " + type + " already handled by " + handlers.get(type));
      }
      handlers.put(type, service);
    }
  }

  // ---- accounts -------------------------------------------------------------------------
  /** The account of that user name (case-insensitive), or null. */
  public synchronized Account account(String user) {
    return user == null ? null : accounts.get(user.toLowerCase());
  }

  public synchronized Account accountById(int id) {
    for (Account a : accounts.values()) {
      if (a.id == id) {
        return a;
      }
    }
    return null;
  }

  /** Adds a new account; null if the name is taken. */
  public synchronized Account addAccount(String user, String password) {
    if (account(user) != null) {
      return null;
    }
    Account a = new Account();
    a.id = nextAccountId++;
    a.user = user;
    a.password = password;
    accounts.put(user.toLowerCase(), a);
    return a;
  }

  public synchronized List<Account> accounts() {
    return new ArrayList<Account>(accounts.values());
  }

  // ---- sessions -------------------------------------------------------------------------
  public synchronized List<Session> sessions() {
    return new ArrayList<Session>(sessions);
  }

  /** The session logged in as user, or null. */
  public synchronized Session online(String user) {
    for (Session s : sessions) {
      if (s.account != null && s.account.user.equalsIgnoreCase(user)) {
        return s;
      }
    }
    return null;
  }

  public synchronized Session onlineById(int accountId) {
    for (Session s : sessions) {
      if (s.account != null && s.account.id == accountId) {
        return s;
      }
    }
    return null;
  }

  /** Logged-in sessions on mapId. */
  public synchronized List<Session> onMap(int mapId) {
    List<Session> list = new ArrayList<Session>();
    for (Session s : sessions) {
      if (s.account != null && s.mapId == mapId) {
        list.add(s);
      }
    }
    return list;
  }

  /** Sends frame to every logged-in session on mapId except one (may be null). */
  public synchronized void broadcastMap(int mapId, byte[] frame, Session except) {
    for (Session s : onMap(mapId)) {
      if (s != except) {
        s.send(frame);
      }
    }
  }

  /** Takes the session off its map and tells the others there: -420 {int mapId, str name}. */
  public synchronized void leaveMap(Session s) {
    if (s.mapId < 0) {
      return;
    }
    int mapId = s.mapId;
    s.mapId = -1;
    if (s.account != null) {
      broadcastMap(mapId, new Out().i(mapId).str(s.account.user).frame(0, -420, 0), s);
    }
  }

  /** Runs task after delayMs while holding the server lock (timers of games). */
  public TimerTask schedule(final Runnable task, long delayMs) {
    TimerTask t = new TimerTask() {
      public void run() {
        synchronized (Server.this) {
          try {
            task.run();
          } catch (RuntimeException e) {
            e.printStackTrace();
          }
        }
      }
    };
    timer.schedule(t, delayMs);
    return t;
  }

  // ---- connection loop ------------------------------------------------------------------
  private void acceptLoop() {
    while (running) {
      try {
        Socket socket = listener.accept();
        socket.setTcpNoDelay(true);
        final Session session;
        synchronized (this) {
          session = new Session(this, nextSession++, socket);
          sessions.add(session);
        }
        Thread t = new Thread(new Runnable() {
          public void run() {
            serve(session);
          }
        }, "server-session-" + session.number);
        t.setDaemon(true);
        t.start();
      } catch (IOException e) {
        if (running) {
          e.printStackTrace();
        }
      }
    }
  }

  private void serve(Session session) {
    try {
      DataInputStream in = new DataInputStream(session.socket.getInputStream());
      while (session.open) {
        int channel = in.readByte();
        int type = in.readInt();
        int sub = in.readInt();
        int length = in.readInt();
        if (length < 0 || length > (1 << 20)) {
          throw new IOException("bad length " + length);
        }
        byte[] payload = new byte[length];
        in.readFully(payload);
        Frame f = new Frame(channel, type, sub, payload);
        synchronized (this) {
          Service svc = handlers.get(type);
          if (svc == null) {
            System.err.println("server: no service for request " + type);
            continue;
          }
          try {
            svc.handle(this, session, f);
          } catch (EOFException e) {
            System.err.println("server: short request " + type + " (" + svc.getClass().getSimpleName() + ")");
          } catch (RuntimeException e) {
            e.printStackTrace();
          }
        }
      }
    } catch (IOException e) {
      // client went away
    } finally {
      session.close();
      synchronized (this) {
        sessions.remove(session);
        for (Service s : installed) {
          try {
            s.closed(this, session);
          } catch (RuntimeException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}
