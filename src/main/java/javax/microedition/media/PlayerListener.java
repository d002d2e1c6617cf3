package javax.microedition.media;

/**
 * MMAPI listener for Player events; AndroidPlayer reports "endOfMedia".
 */
public interface PlayerListener {
	public void playerUpdate(Player player, String event, Object eventData);
}
