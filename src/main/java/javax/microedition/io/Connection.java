package javax.microedition.io;

import java.io.IOException;

/**
 * GCF base type of everything Connector.open returns.
 */
public interface Connection {
	public void close() throws IOException;
}
