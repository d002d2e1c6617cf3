/*
 * Handles a platform request for a URL and may throw ConnectionNotFoundException.
 */
package org.briviro.util;

import javax.microedition.io.ConnectionNotFoundException;

public interface PlatformRequestListener {
	public boolean platformRequest(String url)
			throws ConnectionNotFoundException;
}
