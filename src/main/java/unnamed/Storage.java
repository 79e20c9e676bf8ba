/*
 * Keeps string settings in memory, mirrored into one record store. open loads every record into
 * two tables, key to value and key to record id. Reads come from memory, and writes update memory
 * first and then rewrite or add that key's record. Every public method is synchronized on the
 * class and opens the store on demand, so callers need not call open first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Settings kept in one RMS record store, "pi". Each record holds a key (UTF) and a value (UTF);
 * ints are stored as their text.
 * An absent key reads as null (getString) or -1 (getInt).
 */
public final class Storage {

  private static String storeName = "pi";
  private static RecordStore store;
  /** key -> Integer record id */
  private static Hashtable ids = new Hashtable();
  /** key -> String value */
  private static Hashtable values = new Hashtable();

  private Storage() {
  }

  /** Opens (creating if needed) the store and reads every key. */
  public static synchronized void open(String name) {
    // Reopening the store already open does nothing; another name closes the current store and
    // reloads both tables from the new one.
    if (store != null && name.equals(storeName)) {
      return;
    }
    close();
    storeName = name;
    ids.clear();
    values.clear();
    try {
      store = RecordStore.openRecordStore(name, true);
      RecordEnumeration e = store.enumerateRecords(null, null, false);
      while (e.hasNextElement()) {
        int id = e.nextRecordId();
        byte[] data = store.getRecord(id);
        if (data == null) {
          continue;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        String key = in.readUTF();
        String value = in.readUTF();
        // If two records hold the same key, the one enumerated last wins and later writes go to
        // its id.
        ids.put(key, new Integer(id));
        values.put(key, value);
      }
      e.destroy();
    } catch (RecordStoreException e) {
      Log.print("RMS", "open " + name + ": " + e);
    } catch (IOException e) {
      Log.print("RMS", "read " + name + ": " + e);
    }
  }

  public static synchronized void close() {
    if (store != null) {
      try {
        store.closeRecordStore();
      } catch (RecordStoreException e) {
        Log.print("RMS", "close: " + e);
      }
      store = null;
    }
  }

  /**
   * After close, the next access reopens storeName, which clears and reloads both tables from the
   * store.
   */
  private static void ensureOpen() {
    if (store == null) {
      open(storeName);
    }
  }

  public static synchronized String getString(String key) {
    ensureOpen();
    return (String) values.get(key);
  }

  public static synchronized int getInt(String key) {
    String value = getString(key);
    // Absent and unparsable values both give -1, so a stored -1 reads the same as no value; for
    // example putInt("x", 42) stores "42" and reads back 42.
    if (value == null) {
      return -1;
    }
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  public static synchronized void putInt(String key, int value) {
    putString(key, String.valueOf(value));
  }

  public static synchronized void putString(String key, String value) {
    ensureOpen();
    // A null value removes the key rather than storing it.
    if (value == null) {
      delete(key);
      return;
    }
    values.put(key, value);
    // When the store could not be opened, the value still lives in memory for this run but is not
    // written.
    if (store == null) {
      return;
    }
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeUTF(key);
      out.writeUTF(value);
      byte[] data = bytes.toByteArray();
      // A known id rewrites that record in place; a new key gets a new record, and its id is
      // remembered for later writes.
      Integer id = (Integer) ids.get(key);
      if (id != null) {
        store.setRecord(id.intValue(), data, 0, data.length);
      } else {
        ids.put(key, new Integer(store.addRecord(data, 0, data.length)));
      }
    } catch (Exception e) {
      Log.print("RMS", "write " + key + ": " + e);
    }
  }

  /**
   * Removes the key; a record store of that name (a cache such as "piItem3") is deleted too.
   */
  public static synchronized void delete(String key) {
    ensureOpen();
    values.remove(key);
    Integer id = (Integer) ids.remove(key);
    if (id != null && store != null) {
      try {
        store.deleteRecord(id.intValue());
      } catch (RecordStoreException e) {
        Log.print("RMS", "delete " + key + ": " + e);
      }
    }
    // Any record store whose name equals the key is also removed, except the settings store
    // itself; a null list ends the loop at once.
    String[] stores = RecordStore.listRecordStores();
    for (int i = 0; stores != null && i < stores.length; i++) {
      if (stores[i].equals(key) && !key.equals(storeName)) {
        try {
          RecordStore.deleteRecordStore(key);
        } catch (RecordStoreException e) {
          Log.print("RMS", "delete store " + key + ": " + e);
        }
      }
    }
  }
}
