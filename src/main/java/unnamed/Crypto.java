package unnamed;

/**
 * The password codec: the UTF-8 bytes of the text
 * XOR-ed with a fixed key, written as lower-case hex. Used for the stored password and for
 * passwords on the wire; the stand-in server uses the same codec.
 */
public final class Crypto {

  private static final byte[] KEY = {0x70, 0x69, 0x2d, 0x13, 0x5a, 0x3c, 0x11, 0x77};
  private static final String HEX = "0123456789abcdef";

  private Crypto() {
  }

  public static String encrypt(String text) {
    if (text == null) {
      return null;
    }
    byte[] data;
    try {
      data = text.getBytes("UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      data = text.getBytes();
    }
    StringBuffer sb = new StringBuffer(data.length * 2);
    for (int i = 0; i < data.length; i++) {
      int b = (data[i] ^ KEY[i % KEY.length]) & 0xff;
      sb.append(HEX.charAt(b >> 4));
      sb.append(HEX.charAt(b & 15));
    }
    return sb.toString();
  }

  /** The text encrypt() was given; text that is not such hex comes back unchanged. */
  public static String decrypt(String code) {
    if (code == null || (code.length() & 1) != 0) {
      return code;
    }
    byte[] data = new byte[code.length() / 2];
    for (int i = 0; i < data.length; i++) {
      int hi = HEX.indexOf(code.charAt(2 * i));
      int lo = HEX.indexOf(code.charAt(2 * i + 1));
      if (hi < 0 || lo < 0) {
        return code;
      }
      data[i] = (byte) (((hi << 4) | lo) ^ KEY[i % KEY.length]);
    }
    try {
      return new String(data, "UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      return new String(data);
    }
  }
}
