/*
 * Keeps MIDP record stores in memory as id-to-bytes maps, each backed by one file in the directory
 * given to setRecordStoreDir, which must be set before any store is opened. openRecordStore loads
 * or creates the file and shares one instance per name, counting opens so that only the last close
 * unregisters it. Each add or delete rewrites the whole file through save and undoes the in-memory
 * change if the write fails. One class-wide lock guards the static map and every store's state.
 */
package javax.microedition.rms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * MIDP record store kept as one file per store in the directory set by the JAM
 * (files/rms). The file is rewritten (temp file + rename) on every change:
 * int nextId, int count, then per record int id, int length, bytes.
 * Open handles are shared per name with an open count, as MIDP does.
 */
public class RecordStore {
	private static final String SUFFIX = ".rms";
	/**
	 * A single lock for the static map and all stores, so a store's changes and file writes never
	 * interleave with opens, closes or deletes.
	 */
	private static final Object LOCK = new Object();
	private static File dir;
	/**
	 * Stores with at least one open handle, by name; deleteRecordStore refuses any name found
	 * here.
	 */
	private static final Map<String, RecordStore> openStores = new HashMap<String, RecordStore>();

	private final String name;
	private final File file;
	/**
	 * Sorted by id, so save writes ascending ids and an enumeration without a comparator returns
	 * ascending ids.
	 */
	private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
	/**
	 * Only grows and is saved with the records, so ids are not reused: add gives 1, 2, 3, delete
	 * 3, and the next add still gives 4.
	 */
	private int nextId = 1;
	private int openCount;

	private RecordStore(String name, File file) {
		this.name = name;
		this.file = file;
	}

	/** Called by JavaApplicationManager.initRMS with new File(context.getFilesDir(), "rms"). */
	public static void setRecordStoreDir(File recordStoreDir) {
		synchronized (LOCK) {
			dir = recordStoreDir;
			dir.mkdirs();
		}
	}

	public static RecordStore openRecordStore(String recordStoreName,
			boolean createIfNecessary) throws RecordStoreException,
			RecordStoreFullException, RecordStoreNotFoundException {
		synchronized (LOCK) {
			// A name already open reuses the same instance; only the first open reads or creates
			// the file.
			RecordStore rs = openStores.get(recordStoreName);
			if (rs == null) {
				rs = new RecordStore(recordStoreName, storeFile(recordStoreName));
				if (rs.file.exists()) {
					rs.load();
				} else if (createIfNecessary) {
					// A new store is written at once as nextId 1 and zero records, so its file
					// exists for listRecordStores and later opens.
					rs.save();
				} else {
					throw new RecordStoreNotFoundException(recordStoreName);
				}
				// Registered only after load or save succeeded, so a failed open leaves no entry
				// behind.
				openStores.put(recordStoreName, rs);
			}
			rs.openCount++;
			return rs;
		}
	}

	public static void deleteRecordStore(String recordStoreName)
			throws RecordStoreException, RecordStoreNotFoundException {
		synchronized (LOCK) {
			if (openStores.containsKey(recordStoreName)) {
				throw new RecordStoreException("record store is open: " + recordStoreName);
			}
			File f = storeFile(recordStoreName);
			if (!f.exists()) {
				throw new RecordStoreNotFoundException(recordStoreName);
			}
			if (!f.delete()) {
				throw new RecordStoreException("cannot delete " + f);
			}
		}
	}

	/** Names of the existing stores, or null when there are none (MIDP). */
	public static String[] listRecordStores() {
		synchronized (LOCK) {
			String[] files = dir == null ? null : dir.list();
			List<String> names = new ArrayList<String>();
			for (int i = 0; files != null && i < files.length; i++) {
				// Temp files end in ".rms.tmp" and so fail this suffix check.
				if (files[i].endsWith(SUFFIX)) {
					names.add(decodeName(files[i].substring(0, files[i].length() - SUFFIX.length())));
				}
			}
			return names.isEmpty() ? null : names.toArray(new String[names.size()]);
		}
	}

	/** Adds a copy of data[offset..offset+numBytes) and returns its id (ids start at 1). */
	public int addRecord(byte[] data, int offset, int numBytes)
			throws RecordStoreNotOpenException, RecordStoreException,
			RecordStoreFullException {
		synchronized (LOCK) {
			checkOpen();
			// A numBytes of 0 stores an empty array, which getRecord then returns as null.
			byte[] copy = new byte[numBytes];
			if (numBytes > 0) {
				System.arraycopy(data, offset, copy, 0, numBytes);
			}
			int id = nextId;
			records.put(id, copy);
			nextId++;
			try {
				save();
			} catch (RecordStoreException e) {
				// Rollback: the map and nextId return to their state before the call, matching the
				// file that was not rewritten.
				records.remove(id);
				nextId = id;
				throw e;
			}
			return id;
		}
	}

	public void deleteRecord(int recordId) throws RecordStoreNotOpenException,
			InvalidRecordIDException, RecordStoreException {
		synchronized (LOCK) {
			checkOpen();
			byte[] data = records.remove(recordId);
			if (data == null) {
				throw new InvalidRecordIDException(name + ": no record " + recordId);
			}
			try {
				save();
			} catch (RecordStoreException e) {
				// Puts the removed bytes back so memory still matches the unchanged file.
				records.put(recordId, data);
				throw e;
			}
		}
	}

	/** A copy of the record's data; null when the record is empty (MIDP). */
	public byte[] getRecord(int recordId) throws RecordStoreNotOpenException,
			InvalidRecordIDException, RecordStoreException {
		synchronized (LOCK) {
			checkOpen();
			byte[] data = records.get(recordId);
			if (data == null) {
				throw new InvalidRecordIDException(name + ": no record " + recordId);
			}
			// The clone keeps callers from altering the stored bytes.
			return data.length == 0 ? null : data.clone();
		}
	}

	public void closeRecordStore() throws RecordStoreNotOpenException,
			RecordStoreException {
		synchronized (LOCK) {
			checkOpen();
			openCount--;
			// Opened twice and closed once, the count is 1 and the store stays registered; the
			// second close removes it, checkOpen on that handle fails afterwards, and a later open
			// builds a new instance from the file.
			if (openCount == 0) {
				openStores.remove(name);
			}
		}
	}

	/**
	 * A snapshot of the ids that match the filter, in comparator order (else ascending id).
	 * keepUpdated is not supported.
	 */
	public RecordEnumeration enumerateRecords(final RecordFilter filter,
			final RecordComparator comparator, boolean keepUpdated)
			throws RecordStoreNotOpenException {
		if (keepUpdated) {
			throw new IllegalArgumentException("keepUpdated enumerations are not supported");
		}
		final List<Integer> ids = new ArrayList<Integer>();
		synchronized (LOCK) {
			checkOpen();
			for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
				// Filter and comparator receive clones, so they cannot change stored data.
				if (filter == null || filter.matches(e.getValue().clone())) {
					ids.add(e.getKey());
				}
			}
			if (comparator != null) {
				// Sorting stays inside the lock because the comparator reads records from the map.
				Collections.sort(ids, new Comparator<Integer>() {
					public int compare(Integer a, Integer b) {
						return comparator.compare(records.get(a).clone(), records.get(b).clone());
					}
				});
			}
		}
		// Works only on the ids captured under the lock: later adds and deletes do not change it,
		// so a returned id may no longer exist when read.
		return new RecordEnumeration() {
			private int index;

			public boolean hasNextElement() {
				return index < ids.size();
			}

			public int numRecords() {
				return ids.size();
			}

			public void destroy() {
				// Moving the index to the end makes hasNextElement false and nextRecordId throw.
				index = ids.size();
			}

			public int nextRecordId() throws InvalidRecordIDException {
				if (index >= ids.size()) {
					throw new InvalidRecordIDException("no next record");
				}
				return ids.get(index++);
			}
		};
	}

	private void checkOpen() throws RecordStoreNotOpenException {
		if (openCount <= 0) {
			throw new RecordStoreNotOpenException(name);
		}
	}

	private void load() throws RecordStoreException {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(
				new FileInputStream(file)))) {
			// Reads the layout save writes: nextId, count, then id, length and bytes per record.
			nextId = in.readInt();
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				int id = in.readInt();
				byte[] data = new byte[in.readInt()];
				// A file cut short makes readFully fail, which surfaces as RecordStoreException.
				in.readFully(data);
				records.put(id, data);
			}
		} catch (IOException e) {
			throw new RecordStoreException("cannot read " + file + ": " + e);
		}
	}

	/** Writes the whole store to a temp file, then renames it over the store file. */
	private void save() throws RecordStoreException {
		// The temp file sits next to the store file in the same directory.
		File tmp = new File(file.getPath() + ".tmp");
		try {
			FileOutputStream fos = new FileOutputStream(tmp);
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(fos))) {
				out.writeInt(nextId);
				out.writeInt(records.size());
				for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
					out.writeInt(e.getKey());
					out.writeInt(e.getValue().length);
					out.write(e.getValue());
				}
				out.flush();
				// Pushes the written bytes to the device before the rename replaces the store
				// file.
				fos.getFD().sync();
			}
			if (!tmp.renameTo(file)) {
				// A failed rename is handled like a write error, and the catch deletes the temp
				// file.
				throw new IOException("rename failed");
			}
		} catch (IOException e) {
			tmp.delete();
			throw new RecordStoreException("cannot write " + file + ": " + e);
		}
	}

	/** The store's file: the UTF-8 bytes of the name in hex, so any name is a safe file name. */
	private static File storeFile(String recordStoreName) throws RecordStoreException {
		if (dir == null) {
			throw new RecordStoreException("record store directory not set");
		}
		// The length is checked in chars, before encoding, so 1..32 chars is allowed.
		if (recordStoreName.length() < 1 || recordStoreName.length() > 32) {
			throw new IllegalArgumentException("record store name must be 1..32 chars");
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : recordStoreName.getBytes(StandardCharsets.UTF_8)) {
			// Each byte becomes two lowercase hex digits; the masks keep negative UTF-8 bytes in
			// range, e.g. "A" (0x41) gives "41.rms".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return new File(dir, sb.append(SUFFIX).toString());
	}

	private static String decodeName(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Two hex digits per byte, reversing storeFile: "41" gives 0x41, which decodes to "A".
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
