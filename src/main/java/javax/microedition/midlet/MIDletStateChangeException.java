package javax.microedition.midlet;

/**
 * MIDP exception: a MIDlet refuses or fails a requested life-cycle change.
 */
public class MIDletStateChangeException extends Exception {
	private static final long serialVersionUID = 1L;

	public MIDletStateChangeException() {
	}

	public MIDletStateChangeException(String message) {
		super(message);
	}
}
