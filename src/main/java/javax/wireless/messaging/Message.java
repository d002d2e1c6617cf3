package javax.wireless.messaging;

/**
 * WMA message base type (created by MessageConnection.newMessage).
 */
public interface Message {
}
