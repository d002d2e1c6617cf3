package javax.microedition.rms;

/**
 * MIDP RMS filter: selects the records an enumeration returns.
 */
public interface RecordFilter {
	public boolean matches(byte[] candidate);
}
