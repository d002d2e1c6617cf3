package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * MMAPI volume control of a Player; the level is 0..100.
 */
public interface VolumeControl extends Control {
	/** Sets the level (clamped to 0..100) and returns the level set. */
	public int setLevel(int level);
}
