package javax.microedition.io;

import java.io.IOException;

/**
 * GCF exception: the protocol or target of a connection is not supported.
 */
public class ConnectionNotFoundException extends IOException {
	private static final long serialVersionUID = 1L;

	public ConnectionNotFoundException() {
	}

	public ConnectionNotFoundException(String message) {
		super(message);
	}
}
