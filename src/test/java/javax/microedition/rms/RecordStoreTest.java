/*
 * Each test gets a new temporary folder for the stores, so it starts with none.
 * recordsSurviveReopening checks ids, contents, enumeration order and the exceptions of one store.
 * storesAreListedAndDeletedByName checks that stores are found, listed and deleted by name. These
 * tests use plain JUnit, with no Robolectric runner.
 */
package javax.microedition.rms;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** RecordStore files: records survive closing and reopening; stores are listed and deleted by name. */
public class RecordStoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void dir() throws Exception {
		RecordStore.setRecordStoreDir(tmp.newFolder("rms"));
	}

	private static List<Integer> ids(RecordEnumeration e) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		while (e.hasNextElement()) {
			ids.add(e.nextRecordId());
		}
		return ids;
	}

	@Test
	public void recordsSurviveReopening() throws Exception {
		// The name is not plain ASCII, so it must survive being stored and found again.
		RecordStore rs = RecordStore.openRecordStore("存档1", true);
		// addRecord keeps bytes 1..2 of the array. Ids start at 1 and go up by one.
		assertEquals(1, rs.addRecord(new byte[] { 9, 3, 4 }, 1, 2));
		assertEquals(2, rs.addRecord(new byte[0], 0, 0));
		assertEquals(3, rs.addRecord(new byte[] { 1 }, 0, 1));
		rs.closeRecordStore();

		RecordStore again = RecordStore.openRecordStore("存档1", false);
		assertNotSame(rs, again);
		assertArrayEquals(new byte[] { 3, 4 }, again.getRecord(1));
		// A record saved with no bytes reads back as null.
		assertNull(again.getRecord(2));
		// The next id is 4 after reopening, so the id counter is saved with the store.
		assertEquals(4, again.addRecord(new byte[] { 7 }, 0, 1));
		assertEquals(Arrays.asList(1, 2, 3, 4), ids(again.enumerateRecords(null, null, false)));
		RecordComparator bigFirst = new RecordComparator() {
			public int compare(byte[] a, byte[] b) {
				// Records rank by first byte, with empty as 0: 4{7}=7, 1{3,4}=3, 3{1}=1, 2{}=0, so
				// descending order gives 4, 1, 3, 2.
				int x = a.length == 0 ? 0 : a[0], y = b.length == 0 ? 0 : b[0];
				return x > y ? PRECEDES : x < y ? FOLLOWS : EQUIVALENT;
			}
		};
		assertEquals(Arrays.asList(4, 1, 3, 2), ids(again.enumerateRecords(null, bigFirst, false)));
		try {
			again.getRecord(5);
			fail("no record 5");
		} catch (InvalidRecordIDException e) {
		}
		again.closeRecordStore();
		try {
			again.getRecord(1);
			fail("closed");
		} catch (RecordStoreNotOpenException e) {
		}
	}

	@Test
	public void storesAreListedAndDeletedByName() throws Exception {
		// With no stores the list is null, not an empty array.
		assertNull(RecordStore.listRecordStores());
		try {
			RecordStore.openRecordStore("missing", false);
			fail("opened a missing store");
		} catch (RecordStoreNotFoundException e) {
		}
		RecordStore.openRecordStore("a", true).closeRecordStore();
		RecordStore b = RecordStore.openRecordStore("存档", true);
		List<String> names = Arrays.asList(RecordStore.listRecordStores());
		assertEquals(2, names.size());
		assertTrue(names.contains("a") && names.contains("存档"));
		try {
			// A store that is still open cannot be deleted.
			RecordStore.deleteRecordStore("存档");
			fail("deleted an open store");
		} catch (RecordStoreException e) {
		}
		b.closeRecordStore();
		RecordStore.deleteRecordStore("存档");
		assertArrayEquals(new String[] { "a" }, RecordStore.listRecordStores());
		try {
			RecordStore.openRecordStore("存档", false);
			fail("opened a deleted store");
		} catch (RecordStoreNotFoundException e) {
		}
		try {
			RecordStore.deleteRecordStore("missing");
			fail("deleted a missing store");
		} catch (RecordStoreNotFoundException e) {
		}
	}
}
