package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * WMA connection that creates and sends messages; newMessage("text") gives a TextMessage.
 */
public interface MessageConnection extends Connection {
	public Message newMessage(String type);

	/** Returns once the message was sent; IOException when it was not (or not confirmed). */
	public void send(Message msg) throws IOException;
}
