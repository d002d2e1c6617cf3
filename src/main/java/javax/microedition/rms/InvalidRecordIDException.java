package javax.microedition.rms;

/**
 * MIDP RMS exception: No record with that id exists (or the enumeration has no next record).
 */
public class InvalidRecordIDException extends RecordStoreException {
	private static final long serialVersionUID = 1L;

	public InvalidRecordIDException() {
	}

	public InvalidRecordIDException(String message) {
		super(message);
	}
}
