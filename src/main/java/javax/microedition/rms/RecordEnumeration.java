package javax.microedition.rms;

/**
 * MIDP RMS enumeration over the record ids of a store.
 */
public interface RecordEnumeration {
	public boolean hasNextElement();

	public int nextRecordId() throws InvalidRecordIDException;

	public int numRecords();

	public void destroy();
}
