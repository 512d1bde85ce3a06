/*
 * Makes a Player by reading the stream fully and caching its bytes as a file named by their hash
 * and length. The file extension follows the MIME type.
 */
package javax.microedition.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.briviro.core123.JavaApplicationManager;

public final class Manager {
	private Manager() {
	}

	/**
	 * Copies the stream to a file in the app's cache directory (one file per distinct content)
	 * and returns an unrealized Player on it. A null stream throws IllegalArgumentException.
	 */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null)
			throw new IllegalArgumentException("stream is null");
		byte[] data;
		try {
			data = readAll(stream);
		} finally {
			stream.close();
		}
		// MIDI types give .mid, WAV types give .wav, and any other type, null included, gives
		// .mp3.
		String ext = "audio/midi".equals(type) || "audio/mid".equals(type) ? ".mid"
				: "audio/x-wav".equals(type) || "audio/wav".equals(type) ? ".wav" : ".mp3";
		File dir = JavaApplicationManager.getInstance().getAndroidActivityProxy().getActivity().getCacheDir();
		File file = new File(dir, "media-" + Integer.toHexString(Arrays.hashCode(data)) + "-" + data.length + ext);
		// A cached file of the same length is reused; a missing file reports length 0 and gets
		// written.
		if (file.length() != data.length) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
			}
		}
		return new Player(file);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		byte[] buf = new byte[8192];
		int n = 0;
		for (int r; (r = in.read(buf, n, buf.length - n)) != -1;) {
			n += r;
			// The buffer doubles when it fills, so each read has room: 8192 bytes read grow it to
			// 16384.
			if (n == buf.length)
				buf = Arrays.copyOf(buf, n * 2);
		}
		return Arrays.copyOf(buf, n);
	}
}
