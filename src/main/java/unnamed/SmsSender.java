package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one SMS through WMA. SMS is a billing channel: nothing here makes it succeed, and on
 * these hosts no "sms://" connection exists, so sending fails and the purchase stays unpaid.
 * run() (GameScreen2.sendSmsAsync) shows the failure on the current screen; send() throws it.
 */
public final class SmsSender implements Runnable {

  private final String url;
  private final String text;

  public SmsSender(String url, String text) {
    this.url = url;
    this.text = text;
  }

  public void run() {
    try {
      send(text, url);
    } catch (Exception e) {
      Log.print("SMS", url + " failed: " + e);
      String failed = Strings.get(49);
      if (Core.App.manager != null && Core.App.manager.getScreenId() == 20) {
        MainScreen.getInstance().showMessage(failed, false);
      } else if (GameScreen2.instance != null && GameScreen2.instance.dialog != null) {
        GameScreen2.instance.dialog.show(failed, false);
      }
    }
  }

  /** Sends text to url ("sms://number"); throws when it cannot be sent. */
  public static void send(String text, String url) throws Exception {
    if (url == null || url.endsWith("null") || url.length() <= 6) {
      throw new IllegalArgumentException("no SMS number");
    }
    MessageConnection c = (MessageConnection) Connector.open(url);
    try {
      TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
      m.setAddress(url);
      m.setPayloadText(text);
      c.send(m);
    } finally {
      c.close();
    }
  }
}
