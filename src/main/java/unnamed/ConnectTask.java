/*
 * Connects to host:port, retrying up to NetworkSession.getMaxRetries() times with a 300 ms pause
 * between failed attempts. On success it publishes the socket and streams in NetworkSession and
 * starts one writer and one reader thread. NetworkSession.connecting is set by the constructor and
 * cleared on success or after the last attempt; clearing it from outside stops further attempts.
 * Both threads loop only while isCurrent holds, so a newer socket ends them, and a failure in
 * either goes through lost.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Opens the socket to host:port (NetworkSession.getMaxRetries() attempts), then runs a writer
 * thread that sends the queued messages and a reader thread that hands each incoming frame to
 * the Command registered for its channel (NetworkSession.registerHandler) through safeApply.
 * Frame: byte channel, int type, int subType, int length, byte[length] payload.
 */
final class ConnectTask implements Runnable {

  private final String host;
  private final String port;
  private final int writeDelay;
  private final int readDelay;
  private SocketConnection socket;

  ConnectTask(String host, String port, int writeDelay, int readDelay) {
    this.host = host;
    this.port = port;
    this.writeDelay = writeDelay;
    this.readDelay = readDelay;
    // set here, on the caller's thread, so a second connect() right after is ignored
    NetworkSession.connecting = true;
  }

  public void run() {
    String url = "socket://" + host + ":" + port;
    for (int attempt = 0; attempt < NetworkSession.getMaxRetries(); attempt++) {
      if (!NetworkSession.connecting) {
        return; // closed while connecting
      }
      try {
        SocketConnection s = (SocketConnection) Connector.open(url);
        s.setSocketOption(SocketConnection.DELAY, 0);
        DataOutputStream out = s.openDataOutputStream();
        DataInputStream in = s.openDataInputStream();
        // The session may have been closed while the streams opened; the new socket is closed and
        // not published.
        if (!NetworkSession.connecting) {
          s.close();
          return;
        }
        socket = s;
        NetworkSession.setSocket(s);
        NetworkSession.setOutput(out);
        NetworkSession.input = in;
        NetworkSession.connected = true;
        // connected must be true before the threads start, because both loops run only while
        // isCurrent holds.
        NetworkSession.connecting = false;
        Log.print("NET", "connected to " + url);
        NetworkSession.writeThread = new Thread(new Writer(this, out));
        NetworkSession.readThread = new Thread(new Reader(this, in));
        NetworkSession.writeThread.start();
        NetworkSession.readThread.start();
        return;
      } catch (IOException e) {
        Log.print("NET", "connect " + url + " failed: " + e);
      } catch (SecurityException e) {
        Log.print("NET", "connect " + url + " refused: " + e);
      }
      // An interrupt during the pause ends the retries early and goes straight to the failure
      // report.
      try {
        Thread.sleep(300);
      } catch (InterruptedException e) {
        break;
      }
    }
    // Reached after every attempt failed or after an interrupt; a close while connecting returns
    // earlier without calling onConnectFailed.
    NetworkSession.connecting = false;
    Network.onConnectFailed();
  }

  /** True while this task's socket is still the session's. */
  boolean isCurrent() {
    return NetworkSession.connected && NetworkSession.getSocket() == socket;
  }

  private static final class Writer implements Runnable {
    private final ConnectTask task;
    private final DataOutputStream out;

    Writer(ConnectTask task, DataOutputStream out) {
      this.task = task;
      this.out = out;
    }

    public void run() {
      MessageQueue queue = NetworkSession.getQueue();
      try {
        while (task.isCurrent()) {
          // A null from take means nothing was ready, and the loop goes back to checking
          // isCurrent.
          Message m = queue.take(200);
          if (m == null) {
            continue;
          }
          if (!task.isCurrent()) {
            queue.add(m); // keep it for the next connection
            break;
          }
          byte[] payload = m.getPayload();
          // Outgoing frames always use channel 0; the 13 counted bytes are the 1 + 4 + 4 + 4
          // header bytes.
          out.writeByte(0);
          out.writeInt(m.getType());
          out.writeInt(m.getSubType());
          out.writeInt(payload.length);
          out.write(payload);
          out.flush();
          NetworkSession.bytesOut += 13 + payload.length;
          if (task.writeDelay > 0) {
            Thread.sleep(task.writeDelay);
          }
        }
      } catch (Exception e) {
        task.lost(e);
      }
    }
  }

  private static final class Reader implements Runnable {
    private final ConnectTask task;
    private final DataInputStream in;

    Reader(ConnectTask task, DataInputStream in) {
      this.task = task;
      this.in = in;
    }

    public void run() {
      try {
        while (task.isCurrent()) {
          int channel = in.readByte();
          int type = in.readInt();
          int subType = in.readInt();
          int length = in.readInt();
          // A negative length cannot size the buffer; the IOException sends the reader into lost
          // like any other read failure.
          if (length < 0) {
            throw new IOException("bad frame length " + length);
          }
          byte[] payload = new byte[length];
          in.readFully(payload);
          NetworkSession.bytesIn += 13 + length;
          // A frame for a channel without a handler is still read in full and dropped, which keeps
          // the stream aligned on the next frame.
          Command handler = (Command) NetworkSession.getHandlers().get(new Integer(channel));
          if (handler != null) {
            // Not while the screen manager is switching screens (see ScreenManager.tick).
            synchronized (Core.ScreenManager.class) {
              handler.safeApply(new Message(channel, type, subType, payload));
            }
          } else {
            Log.print("NET", "no handler on channel " + channel + " for " + type);
          }
          if (task.readDelay > 0) {
            Thread.sleep(task.readDelay);
          }
        }
      } catch (Exception e) {
        task.lost(e);
      }
    }
  }

  private void lost(Exception e) {
    // Failures from an old socket after a reconnect are ignored, since isCurrent compares against
    // the session's present socket.
    if (isCurrent()) {
      Log.print("NET", "connection lost: " + e);
      NetworkSession.disconnect();
      Network.onConnectionLost();
    }
  }
}
