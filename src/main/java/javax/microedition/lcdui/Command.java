package javax.microedition.lcdui;

/**
 * MIDP Command; its label becomes an item of the Android options menu.
 */
public class Command {
	private final String label;

	/** commandType is one of the MIDP types SCREEN (1) .. STOP (8). */
	public Command(String label, int commandType, int priority) {
		if (label == null) {
			throw new NullPointerException("label");
		}
		if (commandType < 1 || commandType > 8) {
			throw new IllegalArgumentException("command type " + commandType);
		}
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
