package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Named store of item pictures (PNG bytes by item id), kept in the record store "db" + name so the
 * pictures stay for the next start. One instance per name: "Item" for worn items and shop goods,
 * "Farm" for the farm's seeds and tools.
 */
public final class ItemDatabase {
	private static Hashtable stores = new Hashtable();

	private final String name;
	private final Hashtable data = new Hashtable();     // Integer id -> byte[]
	private final Hashtable records = new Hashtable();  // Integer id -> Integer record id
	private final Hashtable images = new Hashtable();   // Integer id -> Image

	private ItemDatabase(String name) {
		this.name = name;
	}

	public static ItemDatabase get(String name) {
		return load(name);
	}

	/**
	 * Returns the store of that name, reading its records on the first call.
	 */
	public static ItemDatabase load(String name) {
		ItemDatabase db = (ItemDatabase) stores.get(name);
		if (db == null) {
			db = new ItemDatabase(name);
			db.read();
			stores.put(name, db);
		}
		return db;
	}

	private void read() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("db" + name, true);
			int last = rs.getNextRecordID();
			for (int r = 1; r < last; r++) {
				byte[] rec;
				try {
					rec = rs.getRecord(r);
				} catch (Exception e) {
					continue;
				}
				if (rec == null || rec.length < 4) {
					continue;
				}
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec));
				Integer id = new Integer(in.readInt());
				byte[] png = new byte[rec.length - 4];
				in.readFully(png);
				data.put(id, png);
				records.put(id, new Integer(r));
			}
		} catch (Exception e) {
			Log.write("ItemDatabase " + name + ": " + e);
		} finally {
			close(rs);
		}
	}

	/**
	 * Ids above 0 that the store has no picture for, or null when none is missing.
	 */
	public final int[] findMissing(int[] ids) {
		if (ids == null) {
			return null;
		}
		int n = 0;
		int[] missing = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] > 0 && !has(ids[i])) {
				boolean seen = false;
				for (int j = 0; j < n; j++) {
					if (missing[j] == ids[i]) {
						seen = true;
					}
				}
				if (!seen) {
					missing[n++] = ids[i];
				}
			}
		}
		if (n == 0) {
			return null;
		}
		int[] out = new int[n];
		System.arraycopy(missing, 0, out, 0, n);
		return out;
	}

	public final boolean has(int id) {
		return data.containsKey(new Integer(id));
	}

	/**
	 * Keeps the picture in memory and writes it to the record store (replacing an older one).
	 */
	public final void store(int id, byte[] png) {
		if (png == null) {
			return;
		}
		Integer key = new Integer(id);
		data.put(key, png);
		images.remove(key);
		RecordStore rs = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(id);
			out.write(png);
			byte[] rec = bytes.toByteArray();
			rs = RecordStore.openRecordStore("db" + name, true);
			Integer r = (Integer) records.get(key);
			if (r != null) {
				rs.setRecord(r.intValue(), rec, 0, rec.length);
			} else {
				records.put(key, new Integer(rs.addRecord(rec, 0, rec.length)));
			}
		} catch (Exception e) {
			Log.write("ItemDatabase store " + id + ": " + e);
		} finally {
			close(rs);
		}
	}

	/**
	 * The picture of an item, or null when the store lacks it or its bytes are not an image.
	 */
	public final Image getImage(int id) {
		Integer key = new Integer(id);
		Image img = (Image) images.get(key);
		if (img == null) {
			byte[] png = (byte[]) data.get(key);
			if (png == null) {
				return null;
			}
			try {
				img = Image.createImage(png, 0, png.length);
				images.put(key, img);
			} catch (Exception e) {
				return null;
			}
		}
		return img;
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
