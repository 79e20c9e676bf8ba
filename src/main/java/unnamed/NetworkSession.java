/*
 * Holds the program's single network connection as static state. connect starts a ConnectTask on
 * its own thread unless already connected or connecting, and send only enqueues messages on the
 * shared MessageQueue. handlers maps integer ids to Command objects. Package-level getters and
 * setters expose the socket, output stream, queue, handler table and retry limit to code in the
 * same package. closeAll, used by disconnect and reset, clears the flags and closes the socket and
 * streams.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.SocketConnection;

public final class  NetworkSession {

  private static DataOutputStream output;
  public static InputStream input;
  public static Command handler;
  private static SocketConnection socket;
  public static boolean connected;
  public static boolean connecting;
  private static MessageQueue queue = new MessageQueue();
  private static Thread connectThread;
  public static Thread readThread;
  public static Thread writeThread;

  public static int bytesIn;
  public static int bytesOut;

  private static int maxRetries = 4;
  private static Hashtable handlers = new Hashtable();


  public static boolean isConnected() {
    return connected;
  }


  /**
   * Keys are Integer objects, so a later registration for the same id replaces the earlier
   * command.
   */
  public static void registerHandler(int id, Command command) {
    Object key = new Integer(id);

    // Remove existing handler if present
    if (handlers.containsKey(key)) {
      handlers.remove(key);
    }

    handlers.put(key, command);
  }

  public static void connect(String host, String port, int writeDelay, int readDelay) {
    // Further calls are ignored while either flag is set.
    if (connected || connecting) {
      return;
    }

    socket =  null;
    // The connection is opened on a separate thread, so the caller does not block.
    connectThread = new Thread(new ConnectTask(host, port, writeDelay, readDelay));
    connectThread.start();
  }

  public static void send(Message packet) {
    queue.add(packet);
  }

  public static void disconnect() {
    closeAll();
  }

  private static void closeAll() {
    try {
      // Both flags are cleared before any close, so they read false even if a close throws.
      connected = false;
      connecting = false;

      if (socket != null) {
        socket.close();
        socket = null;
      }
      if (output != null) {
        output.close();
        output = null;
      }
      if (input != null) {
        input.close();
        input = null;
      }

      writeThread = null;
      readThread = null;
      System.gc();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  static Hashtable getHandlers() {
    return handlers;
  }

  static MessageQueue getQueue() {
    return queue;
  }

  static SocketConnection setSocket(SocketConnection newSocket) {
    socket = newSocket;
    return newSocket;
  }

  static SocketConnection getSocket() {
    return socket;
  }

  static DataOutputStream setOutput(DataOutputStream stream) {
    output = stream;
    return stream;
  }

  static DataOutputStream getOutput() {
    return output;
  }

  static void reset() {
    closeAll();
  }

  static int getMaxRetries() {
    return maxRetries;
  }
  /**
   * Drops every message still waiting in the queue.
   */
  public static void clearQueue(){
    if (queue != null && MessageQueue.getItems(queue) != null) {
      MessageQueue.getItems(queue).removeAllElements();
    }
  }
}
