/*
 * Creates a Player from a stream: every byte is copied to a temp file in the hosting activity's
 * cache directory, and an AndroidPlayer is built over that file.
 */
package javax.microedition.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.briviro.core.JavaApplicationManager;

import android.webkit.MimeTypeMap;

/**
 * MMAPI player factory: copies the stream to a temp file in the activity's cache dir and
 * returns an AndroidPlayer (android.media.MediaPlayer) for it.
 */
public final class Manager {
	private Manager() {
	}

	public static Player createPlayer(InputStream stream, String type)
			throws IOException, MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("stream is null");
		}
		String ext = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
		File cacheDir = JavaApplicationManager.getInstance().getAndroidActivityProxy()
				.getActivity().getCacheDir();
		// A null type, or one the MIME map has no extension for, gives the suffix ".tmp";
		// otherwise the suffix is a dot plus the mapped extension.
		File file = File.createTempFile("player", ext == null ? ".tmp" : "." + ext, cacheDir);
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = stream.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			// A partly written file is removed before the error goes to the caller; the input
			// stream is not closed here in either case.
			file.delete();
			throw e;
		}
		return new AndroidPlayer(file);
	}
}
