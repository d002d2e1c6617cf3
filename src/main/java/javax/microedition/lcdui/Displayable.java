package javax.microedition.lcdui;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.briviro.core.DeviceManager;

/**
 * Base of everything the Display can show. Its size is the virtual screen; its commands and
 * listener feed the Android options menu (BriviroActivity).
 */
public abstract class Displayable {
	private final List<Command> commands = new ArrayList<Command>();
	private CommandListener listener;

	/** The virtual screen bitmap, or null while no device is loaded. */
	static Bitmap virtualScreen() {
		return DeviceManager.device == null || DeviceManager.device.getSurfaceUpdater() == null ? null
				: DeviceManager.device.getSurfaceUpdater().getVirtualScreen();
	}

	public int getWidth() {
		Bitmap vs = virtualScreen();
		return vs == null ? 0 : vs.getWidth();
	}

	public int getHeight() {
		Bitmap vs = virtualScreen();
		return vs == null ? 0 : vs.getHeight();
	}

	public List<Command> getCommands() {
		return commands;
	}

	public CommandListener getCommandListener() {
		return listener;
	}

	public void setCommandListener(CommandListener l) {
		listener = l;
	}
}
