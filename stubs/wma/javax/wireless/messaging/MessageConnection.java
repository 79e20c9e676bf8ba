/*
 * Stand-in for the part of WMA (JSR 120) that unnamed.SmsSender calls; no registry serves the
 * API. Only the interface is here: no "sms://" connection exists behind it, so
 * Connector.open("sms://...") fails and every SMS ends as unpaid (SMS is a billing channel).
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

  String TEXT_MESSAGE = "text";

  Message newMessage(String type);

  void send(Message message) throws IOException;
}
