package javax.microedition.rms;

/**
 * MIDP RMS exception: Base MIDP record store exception.
 */
public class RecordStoreException extends Exception {
	private static final long serialVersionUID = 1L;

	public RecordStoreException() {
	}

	public RecordStoreException(String message) {
		super(message);
	}
}
