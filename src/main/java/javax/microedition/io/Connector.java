package javax.microedition.io;

import java.io.IOException;

/**
 * GCF factory. Only client "sms://<number>" is supported (an SmsConnection over SmsManager);
 * anything else, including ports and server mode, throws ConnectionNotFoundException.
 */
public class Connector {
	private static final String SMS = "sms://";

	private Connector() {
	}

	public static Connection open(String name) throws IOException {
		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}
		if (name.startsWith(SMS)) {
			String number = name.substring(SMS.length());
			if (number.length() > 0 && number.indexOf(':') < 0) {
				return new SmsConnection(number);
			}
		}
		throw new ConnectionNotFoundException("unsupported connection: " + name);
	}
}
