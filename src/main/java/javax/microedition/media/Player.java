package javax.microedition.media;

/**
 * MMAPI player: UNREALIZED -> realize -> REALIZED -> prefetch -> PREFETCHED -> start -> STARTED;
 * stop returns to PREFETCHED, deallocate to REALIZED, close ends it.
 */
public interface Player {
	public void realize() throws MediaException;

	public void prefetch() throws MediaException;

	public void start() throws MediaException;

	public void stop() throws MediaException;

	public void deallocate();

	public void close();

	/** Number of times to play; -1 loops until stopped. */
	public void setLoopCount(int count);

	/** "VolumeControl" (or its full class name) gives the VolumeControl; otherwise null. */
	public Control getControl(String controlType);

	public void addPlayerListener(PlayerListener playerListener);
}
