package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * One message of the wire protocol: a type (the request or reply code), a sub-type (0, or the
 * game type on card tables) and a payload of fields in write order. An outgoing message is built
 * with new Message(type, subType) and filled through Dispatcher.write*; an incoming one is read
 * field by field through Dispatcher.read* or getStream().
 */
public final class Message {

  private final int type;
  private final int subType;
  int channel;
  private ByteArrayOutputStream buffer;
  private DataOutputStream writer;
  private MessageStream stream;

  public Message(int type, int subType) {
    this.type = type;
    this.subType = subType;
    this.buffer = new ByteArrayOutputStream();
    this.writer = new DataOutputStream(this.buffer);
  }

  Message(int channel, int type, int subType, byte[] payload) {
    this.channel = channel;
    this.type = type;
    this.subType = subType;
    this.stream = new MessageStream(payload);
  }

  public int getType() {
    return type;
  }

  public int getSubType() {
    return subType;
  }

  /** The fields of an incoming message, read in order. */
  public MessageStream getStream() {
    return stream;
  }

  /** True while unread bytes remain (optional trailing fields). */
  public boolean hasMore() {
    return stream != null && stream.available() > 0;
  }

  DataOutputStream getWriter() {
    return writer;
  }

  /** The payload written so far (outgoing messages). */
  byte[] getPayload() {
    return buffer == null ? new byte[0] : buffer.toByteArray();
  }
}
