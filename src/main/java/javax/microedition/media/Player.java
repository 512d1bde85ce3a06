package javax.microedition.media;

import android.media.MediaPlayer;

import java.io.File;

import javax.microedition.media.control.VolumeControl;

/**
 * A Player on android.media.MediaPlayer, playing a file made by Manager.createPlayer.
 * realize() sets the data source, prefetch() prepares, start() realizes and prefetches if needed.
 * setLoopCount(-1) loops forever; any other count plays once. stop() pauses; deallocate() releases
 * the MediaPlayer (a later start() builds it again); close() releases it for good.
 */
public class Player {
	private final File file;
	private MediaPlayer mp;
	private boolean prepared;
	private boolean closed;
	private int loopCount = 1;
	private int level = 100;

	Player(File file) {
		this.file = file;
	}

	public synchronized void realize() throws MediaException {
		if (closed)
			throw new IllegalStateException("closed");
		if (mp != null)
			return;
		MediaPlayer p = new MediaPlayer();
		try {
			p.setDataSource(file.getPath());
		} catch (Exception e) {
			p.release();
			throw new MediaException(e.toString());
		}
		mp = p;
		applySettings();
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (prepared)
			return;
		try {
			mp.prepare();
		} catch (Exception e) {
			throw new MediaException(e.toString());
		}
		prepared = true;
	}

	public synchronized void setLoopCount(int count) {
		loopCount = count;
		applySettings();
	}

	public synchronized void start() throws MediaException {
		prefetch();
		mp.start();
	}

	public synchronized void stop() throws MediaException {
		if (prepared && mp.isPlaying())
			mp.pause();
	}

	public synchronized void deallocate() {
		if (mp != null)
			mp.release();
		mp = null;
		prepared = false;
	}

	public synchronized void close() {
		deallocate();
		closed = true;
	}

	/** Only "VolumeControl" is offered; other names give null. */
	public Control getControl(String controlType) {
		if (!"VolumeControl".equals(controlType) && !VolumeControl.class.getName().equals(controlType))
			return null;
		return new VolumeControl() {
			public int setLevel(int l) {
				synchronized (Player.this) {
					level = Math.max(0, Math.min(100, l));
					applySettings();
					return level;
				}
			}
		};
	}

	private void applySettings() {
		if (mp != null) {
			mp.setLooping(loopCount == -1);
			mp.setVolume(level / 100f, level / 100f);
		}
	}
}
