package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads and writes the fields of a Message in order. Field encodings (big-endian):
 * int, short, byte, boolean, long as DataOutputStream writes them; String as writeUTF;
 * byte[] as an int length and the bytes; a date as a long of milliseconds since the epoch
 * (0 = no date).
 */
public final class Dispatcher {

  private Dispatcher() {
  }

  public static int readInt(Message m) {
    return m.getStream().readInt();
  }

  public static int readShort(Message m) {
    return m.getStream().readShort();
  }

  public static byte readByte(Message m) {
    return m.getStream().readByte();
  }

  public static boolean readBoolean(Message m) {
    return m.getStream().readBoolean();
  }

  public static long readLong(Message m) {
    return m.getStream().readLong();
  }

  public static String readString(Message m) {
    return m.getStream().readUTF();
  }

  public static byte[] readBytes(Message m) {
    return m.getStream().readBytes();
  }

  public static DateValue readDate(Message m) {
    return new DateValue(m.getStream().readLong());
  }

  private static IllegalStateException failed(IOException e) {
    return new IllegalStateException("write failed: " + e);
  }

  public static void write(int value, Message m) {
    try {
      m.getWriter().writeInt(value);
    } catch (IOException e) {
      throw failed(e);
    }
  }

  public static void writeShort(int value, Message m) {
    try {
      m.getWriter().writeShort(value);
    } catch (IOException e) {
      throw failed(e);
    }
  }

  public static void writeByte(int value, Message m) {
    try {
      m.getWriter().writeByte(value);
    } catch (IOException e) {
      throw failed(e);
    }
  }

  public static void writeBoolean(boolean value, Message m) {
    try {
      m.getWriter().writeBoolean(value);
    } catch (IOException e) {
      throw failed(e);
    }
  }

  public static void writeLong(long value, Message m) {
    try {
      m.getWriter().writeLong(value);
    } catch (IOException e) {
      throw failed(e);
    }
  }

  /** null is written as "". */
  public static void writeString(String value, Message m) {
    try {
      m.getWriter().writeUTF(value == null ? "" : value);
    } catch (IOException e) {
      throw failed(e);
    }
  }

  /** An int count followed by the ints; null is written as count 0. */
  public static void writeInts(int[] values, Message m) {
    int n = values == null ? 0 : values.length;
    write(n, m);
    for (int i = 0; i < n; i++) {
      write(values[i], m);
    }
  }

  public static void writeBytes(byte[] data, Message m) {
    try {
      DataOutputStream out = m.getWriter();
      if (data == null) {
        out.writeInt(0);
        return;
      }
      out.writeInt(data.length);
      out.write(data);
    } catch (IOException e) {
      throw failed(e);
    }
  }
}
