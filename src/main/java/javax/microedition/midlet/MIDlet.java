package javax.microedition.midlet;

import javax.microedition.io.ConnectionNotFoundException;

import org.briviro.core.JavaApplicationManager;

/**
 * MIDP MIDlet base class. The JavaApplicationManager (another package) drives the life cycle
 * through the public perform* bridges, since startApp/pauseApp/destroyApp are protected.
 */
public abstract class MIDlet {

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional)
			throws MIDletStateChangeException;

	public final void performStartApp() throws MIDletStateChangeException {
		startApp();
	}

	public final void performPauseApp() {
		pauseApp();
	}

	public final void performDestroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		destroyApp(unconditional);
	}

	/** The MIDlet has finished: the hosting activity exits. */
	public final void notifyDestroyed() {
		JavaApplicationManager.getInstance().getAndroidActivityProxy().safeExit();
	}

	/** Hands the URL to the platform (the activity handles http:// and tel:). */
	public final boolean platformRequest(String url)
			throws ConnectionNotFoundException {
		return JavaApplicationManager.getInstance().getPlatformRequestListener()
				.platformRequest(url);
	}
}
