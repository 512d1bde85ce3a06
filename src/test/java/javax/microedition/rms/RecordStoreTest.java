/*
 * Checks the MIDP record store backed by a plain Robolectric activity: ids and contents that
 * survive close and reopen, deletion, and an unknown id.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.briviro.MidpRunner;

@RunWith(MidpRunner.class)
public class RecordStoreTest {
	@Before
	public void setUp() {
		// Each test gives the store a fresh activity before any store is opened.
		RecordStore.initRecordStore(Robolectric.buildActivity(Activity.class).get());
	}

	@Test
	public void recordsSurviveCloseAndReopen() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("save", true);
		// Ids start at 1 and rise by one; this record holds bytes 1 and 2 of the array, with the
		// offset skipping the 9.
		assertEquals(1, rs.addRecord(new byte[] { 9, 1, 2 }, 1, 2));
		assertEquals(2, rs.addRecord(new byte[] { 3 }, 0, 1));
		rs.setRecord(1, new byte[] { 7 }, 0, 1);
		rs.closeRecordStore();

		rs = RecordStore.openRecordStore("save", false);
		assertEquals(2, rs.getNumRecords());
		assertArrayEquals(new byte[] { 7 }, rs.getRecord(1));
		assertArrayEquals(new byte[] { 3 }, rs.getRecord(2));
		// A null, empty record added after reopening takes id 3, so numbering carries over.
		assertEquals(3, rs.addRecord(null, 0, 0));
		rs.closeRecordStore();
	}

	@Test
	public void deletedStoreIsGone() throws Exception {
		RecordStore.openRecordStore("old", true).closeRecordStore();
		RecordStore.deleteRecordStore("old");
		assertThrows(RecordStoreNotFoundException.class, () -> RecordStore.openRecordStore("old", false));
	}

	@Test(expected = InvalidRecordIDException.class)
	public void unknownRecordIdThrows() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("ids", true);
		// The finally closes the store while the InvalidRecordIDException still propagates to the
		// expected clause.
		try {
			rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}
}
