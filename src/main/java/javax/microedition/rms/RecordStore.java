/*
 * Keeps each store's records in a sorted in-memory map, loaded from its file on the first open and
 * rewritten in full after every add or set. A static map shares one open object per name, together
 * with an open count. Static methods lock the class, and record methods lock the store.
 * initRecordStore must run first, or every open and delete fails.
 */
package javax.microedition.rms;

import android.app.Activity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * MIDP record stores, one file per store in the app's private files directory. Every change is
 * written through to the file. Opening a store that is already open returns the same object;
 * it stays open until it has been closed as often as it was opened.
 */
public class RecordStore {
	/**
	 * Stays null until initRecordStore runs, and fileOf refuses to work without it.
	 */
	private static File dir;
	private static final HashMap<String, RecordStore> openStores = new HashMap<String, RecordStore>();

	private final String name;
	private final File file;
	private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
	/**
	 * Saved in the file, so new ids keep rising after a reload.
	 */
	private int nextId = 1;
	private int openCount;

	private RecordStore(String name, File file) {
		this.name = name;
		this.file = file;
	}

	/**
	 * NON-STD: stores live in files/rms of the activity's app; called before any openRecordStore.
	 */
	public static synchronized void initRecordStore(Activity activity) {
		dir = new File(activity.getFilesDir(), "rms");
		dir.mkdirs();
	}

	private static File fileOf(String name) throws RecordStoreException {
		if (dir == null)
			throw new RecordStoreException("RecordStore is not initialised");
		try {
			// URL encoding turns any name into a single file name: a/b becomes a%2Fb.rs.
			return new File(dir, URLEncoder.encode(name, "UTF-8") + ".rs");
		} catch (UnsupportedEncodingException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	public static synchronized RecordStore openRecordStore(String name, boolean createIfNecessary)
			throws RecordStoreException {
		RecordStore rs = openStores.get(name);
		if (rs == null) {
			File f = fileOf(name);
			rs = new RecordStore(name, f);
			// An existing file is loaded. Otherwise a new store with no records and next id 1 is
			// written, or NotFound is thrown.
			if (f.exists()) {
				rs.load();
			} else if (createIfNecessary) {
				rs.save();
			} else {
				throw new RecordStoreNotFoundException(name);
			}
			// Registered only after loading or creating succeeded, so a failure leaves nothing
			// open.
			openStores.put(name, rs);
		}
		// Each open, first or repeated, needs its own close.
		rs.openCount++;
		return rs;
	}

	public static synchronized void deleteRecordStore(String name) throws RecordStoreException {
		// A store still open under this name cannot be deleted.
		if (openStores.containsKey(name))
			throw new RecordStoreException(name + " is open");
		// File.delete returning false, as it does for a missing file, is reported as not found.
		if (!fileOf(name).delete())
			throw new RecordStoreNotFoundException(name);
	}

	public void closeRecordStore() throws RecordStoreException {
		synchronized (RecordStore.class) {
			checkOpen();
			// At zero the store leaves the map. Its object then refuses use, and a later open
			// reads the file afresh.
			if (--openCount == 0)
				openStores.remove(name);
		}
	}

	public synchronized int getNumRecords() throws RecordStoreNotOpenException {
		checkOpen();
		return records.size();
	}

	public synchronized byte[] getRecord(int recordId) throws RecordStoreException {
		// Returns a copy so callers cannot change the stored bytes.
		return get(recordId).clone();
	}

	public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		checkOpen();
		// Ids start at 1 and rise by one per add.
		int id = nextId++;
		records.put(id, copy(data, offset, numBytes));
		save();
		return id;
	}

	public synchronized void setRecord(int recordId, byte[] newData, int offset, int numBytes)
			throws RecordStoreException {
		get(recordId);
		// The get call above has already checked that the store is open and the id exists.
		records.put(recordId, copy(newData, offset, numBytes));
		save();
	}

	private byte[] get(int recordId) throws RecordStoreException {
		checkOpen();
		byte[] data = records.get(recordId);
		if (data == null)
			throw new InvalidRecordIDException(String.valueOf(recordId));
		return data;
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		// Null data stores an empty record; otherwise the bytes from offset up to offset +
		// numBytes are copied.
		return data == null ? new byte[0] : Arrays.copyOfRange(data, offset, offset + numBytes);
	}

	private void checkOpen() throws RecordStoreNotOpenException {
		if (openCount <= 0)
			throw new RecordStoreNotOpenException(name);
	}

	private void load() throws RecordStoreException {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// File layout, all big-endian ints: next id, record count, then for each record its
			// id, its length and its bytes.
			nextId = in.readInt();
			for (int n = in.readInt(); n > 0; n--) {
				int id = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				records.put(id, data);
			}
		} catch (IOException e) {
			throw new RecordStoreException(name + ": " + e);
		}
	}

	/** Writes a temporary file and renames it over the store, so a failed write keeps the old one. */
	private void save() throws RecordStoreException {
		// The temporary file sits beside the store file, named after it with .tmp appended.
		File tmp = new File(file.getPath() + ".tmp");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
			out.writeInt(nextId);
			out.writeInt(records.size());
			for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
				out.writeInt(e.getKey());
				out.writeInt(e.getValue().length);
				out.write(e.getValue());
			}
		} catch (IOException e) {
			throw new RecordStoreException(name + ": " + e);
		}
		if (!tmp.renameTo(file))
			throw new RecordStoreException(name + ": cannot write");
	}
}
