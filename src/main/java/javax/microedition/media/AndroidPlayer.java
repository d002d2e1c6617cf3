/*
 * Plays one temp file through a MediaPlayer created on realize and released on close. Each state
 * step calls the one before it, so start on a fresh player runs realize and prefetch too, and an
 * early return on the state makes each step harmless to repeat. Every public method but
 * onCompletion holds the player's lock; onCompletion takes it only to update state, then calls
 * listeners outside it.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.media.control.VolumeControl;

import android.media.MediaPlayer;

/**
 * Player over android.media.MediaPlayer playing the temp file written by Manager.createPlayer.
 * realize = setDataSource, prefetch = prepare, start/stop = start/pause, deallocate = stop (back
 * to REALIZED), close = release and delete the file. Loop count -1 uses setLooping; a count n > 1
 * restarts at each end of media until played n times. Listeners get "endOfMedia" at the end.
 */
final class AndroidPlayer implements Player, MediaPlayer.OnCompletionListener {
	/**
	 * The values rise in lifecycle order, so deallocate's test state >= PREFETCHED covers both
	 * PREFETCHED and STARTED.
	 */
	private static final int CLOSED = 0;
	private static final int UNREALIZED = 100;
	private static final int REALIZED = 200;
	private static final int PREFETCHED = 300;
	private static final int STARTED = 400;

	private final File file;
	/**
	 * Copy-on-write lets onCompletion walk the listeners without the lock while addPlayerListener
	 * adds one.
	 */
	private final List<PlayerListener> listeners = new CopyOnWriteArrayList<PlayerListener>();
	private final VolumeControl volumeControl = new VolumeControl() {
		public int setLevel(int newLevel) {
			synchronized (AndroidPlayer.this) {
				// Clamps to 0..100, so 150 stores 100 and -5 stores 0; with no MediaPlayer yet the
				// level is kept and applied by prefetch.
				level = Math.max(0, Math.min(100, newLevel));
				applyVolume();
				return level;
			}
		}
	};
	private MediaPlayer mp;
	private int state = UNREALIZED;
	private int loopCount = 1;
	/**
	 * Plays still owed in the current run; 0 tells start to refill it from loopCount.
	 */
	private int playsLeft;
	private int level = 100;

	AndroidPlayer(File file) {
		this.file = file;
	}

	public synchronized void realize() throws MediaException {
		checkNotClosed();
		if (state != UNREALIZED) {
			return;
		}
		MediaPlayer p = new MediaPlayer();
		try {
			p.setDataSource(file.getPath());
		} catch (IOException | RuntimeException e) {
			// Releasing here leaves no stray MediaPlayer; state stays UNREALIZED, so realize can
			// be tried again.
			p.release();
			throw new MediaException("cannot open " + file + ": " + e);
		}
		p.setOnCompletionListener(this);
		mp = p;
		state = REALIZED;
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state != REALIZED) {
			return;
		}
		try {
			mp.prepare();
		} catch (IOException | IllegalStateException e) {
			throw new MediaException("cannot prepare " + file + ": " + e);
		}
		// With loopCount -1 MediaPlayer loops on its own and onCompletion is never reached.
		mp.setLooping(loopCount == -1);
		applyVolume();
		state = PREFETCHED;
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state == STARTED) {
			return;
		}
		// A start after stop keeps the remaining count. With loopCount 3: start sets 3, the first
		// end drops it to 2 and restarts, the second to 1 and restarts, the third ends playback,
		// so the media plays 3 times.
		if (playsLeft <= 0) {
			playsLeft = loopCount;
		}
		try {
			mp.start();
		} catch (IllegalStateException e) {
			throw new MediaException("cannot start: " + e);
		}
		state = STARTED;
	}

	public synchronized void stop() throws MediaException {
		checkNotClosed();
		if (state != STARTED) {
			return;
		}
		try {
			mp.pause();
		} catch (IllegalStateException e) {
			throw new MediaException("cannot stop: " + e);
		}
		state = PREFETCHED;
	}

	public synchronized void deallocate() {
		checkNotClosed();
		if (state >= PREFETCHED) {
			// A stopped MediaPlayer must be prepared again; moving to REALIZED makes the next
			// prefetch call prepare.
			mp.stop();
			state = REALIZED;
		}
	}

	public synchronized void close() {
		if (state == CLOSED) {
			return;
		}
		if (mp != null) {
			mp.release();
			mp = null;
		}
		file.delete();
		state = CLOSED;
	}

	public synchronized void setLoopCount(int count) {
		checkNotClosed();
		if (count == 0) {
			throw new IllegalArgumentException("loop count 0");
		}
		loopCount = count;
		// Also resets the count of a run in progress.
		playsLeft = count;
		if (mp != null) {
			mp.setLooping(count == -1);
		}
	}

	public synchronized Control getControl(String controlType) {
		checkNotClosed();
		if (controlType == null) {
			throw new IllegalArgumentException("control type is null");
		}
		if (controlType.equals("VolumeControl")
				|| controlType.equals(VolumeControl.class.getName())) {
			return volumeControl;
		}
		return null;
	}

	public synchronized void addPlayerListener(PlayerListener playerListener) {
		checkNotClosed();
		if (playerListener != null) {
			listeners.add(playerListener);
		}
	}

	/** MediaPlayer reached the end (not called while setLooping is on). */
	public void onCompletion(MediaPlayer p) {
		Long mediaTimeUs;
		synchronized (this) {
			// Ignores ends from a released player or any that arrive after stop or deallocate.
			if (p != mp || state != STARTED) {
				return;
			}
			if (playsLeft > 1) {
				playsLeft--;
				mp.start();
				return;
			}
			playsLeft = 0;
			state = PREFETCHED;
			// getDuration is in milliseconds; the event carries microseconds.
			mediaTimeUs = Long.valueOf(mp.getDuration() * 1000L);
		}
		for (PlayerListener l : listeners) {
			l.playerUpdate(this, "endOfMedia", mediaTimeUs);
		}
	}

	private void applyVolume() {
		if (mp != null) {
			mp.setVolume(level / 100f, level / 100f);
		}
	}

	private void checkNotClosed() {
		if (state == CLOSED) {
			throw new IllegalStateException("player is closed");
		}
	}
}
