package javax.microedition.rms;

/**
 * MIDP RMS exception: The record store cannot take more data.
 */
public class RecordStoreFullException extends RecordStoreException {
	private static final long serialVersionUID = 1L;

	public RecordStoreFullException() {
	}

	public RecordStoreFullException(String message) {
		super(message);
	}
}
