package javax.microedition.lcdui;

/**
 * Receives the Command chosen from the options menu of a Displayable.
 */
public interface CommandListener {
	void commandAction(Command c, Displayable d);
}
