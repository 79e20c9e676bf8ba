/*
 * Reads the fields of one payload in the order they were written, with all reads sharing one
 * cursor over the byte array. Each reader turns an IOException into an unchecked
 * IllegalStateException, so handlers need no try blocks.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the payload of an incoming Message. A field missing at the end of a short message
 * throws IllegalStateException, which ends the handler that reads it (Command.safeApply).
 */
public final class MessageStream {

  /**
   * Kept beside the data stream so that available() and the length check in readBytes see how many
   * bytes remain.
   */
  private final ByteArrayInputStream bytes;
  private final DataInputStream in;

  MessageStream(byte[] payload) {
    bytes = new ByteArrayInputStream(payload);
    in = new DataInputStream(bytes);
  }

  private static IllegalStateException shortMessage(IOException e) {
    return new IllegalStateException("short message: " + e);
  }

  public int available() {
    return bytes.available();
  }

  public byte readByte() {
    try {
      return in.readByte();
    } catch (IOException e) {
      throw shortMessage(e);
    }
  }

  public boolean readBoolean() {
    try {
      return in.readBoolean();
    } catch (IOException e) {
      throw shortMessage(e);
    }
  }

  public short readShort() {
    try {
      return in.readShort();
    } catch (IOException e) {
      throw shortMessage(e);
    }
  }

  public int readInt() {
    try {
      return in.readInt();
    } catch (IOException e) {
      throw shortMessage(e);
    }
  }

  public long readLong() {
    try {
      return in.readLong();
    } catch (IOException e) {
      throw shortMessage(e);
    }
  }

  /**
   * The string starts with a two-byte length, so bad encoded text raises UTFDataFormatException,
   * an IOException that is turned into the same IllegalStateException.
   */
  public String readUTF() {
    try {
      return in.readUTF();
    } catch (IOException e) {
      throw shortMessage(e);
    }
  }

  /** An int length followed by that many bytes. */
  public byte[] readBytes() {
    try {
      int length = in.readInt();
      // Checked before allocating: a length of 1000 with 10 bytes left fails here instead of
      // creating a 1000-byte array, and a negative length is refused too.
      if (length < 0 || length > bytes.available()) {
        throw new IOException("bad length " + length);
      }
      byte[] data = new byte[length];
      in.readFully(data);
      return data;
    } catch (IOException e) {
      throw shortMessage(e);
    }
  }
}
