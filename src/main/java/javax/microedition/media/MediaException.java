package javax.microedition.media;

/**
 * MMAPI exception: a player operation failed.
 */
public class MediaException extends Exception {
	private static final long serialVersionUID = 1L;

	public MediaException() {
	}

	public MediaException(String reason) {
		super(reason);
	}
}
