package javax.microedition.media;

/**
 * MMAPI marker type for the controls a Player hands out through getControl.
 */
public interface Control {
}
