package unnamed;

import java.util.Vector;

/**
 * Outgoing messages waiting for the writer thread of ConnectTask. add() never blocks;
 * take() waits for the next message.
 */
public final class MessageQueue {

  private final Vector items = new Vector();

  public synchronized void add(Message message) {
    items.addElement(message);
    notifyAll();
  }

  /** The oldest message, waiting at most timeout ms; null if none came. */
  synchronized Message take(long timeout) throws InterruptedException {
    if (items.isEmpty()) {
      wait(timeout);
    }
    if (items.isEmpty()) {
      return null;
    }
    Message m = (Message) items.elementAt(0);
    items.removeElementAt(0);
    return m;
  }

  static Vector getItems(MessageQueue queue) {
    return queue.items;
  }
}
