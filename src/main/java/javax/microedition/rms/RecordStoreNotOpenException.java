package javax.microedition.rms;

/**
 * MIDP RMS exception: The record store is not open (closed or never opened).
 */
public class RecordStoreNotOpenException extends RecordStoreException {
	private static final long serialVersionUID = 1L;

	public RecordStoreNotOpenException() {
	}

	public RecordStoreNotOpenException(String message) {
		super(message);
	}
}
