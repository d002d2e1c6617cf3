package javax.wireless.messaging;

/**
 * WMA text message (SMS text).
 */
public interface TextMessage extends Message {
	public void setPayloadText(String data);

	public String getPayloadText();
}
