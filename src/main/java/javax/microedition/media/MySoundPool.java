package javax.microedition.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * NON-STD: sound effects by key on an android.media.SoundPool, played at the music stream's
 * volume.
 */
public class MySoundPool {
	private final SoundPool pool;
	private final HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();

	public MySoundPool(int maxStreams) {
		pool = new SoundPool.Builder().setMaxStreams(maxStreams).build();
	}

	public void put(int key, Context context, int rawResId, int priority) {
		sounds.put(key, pool.load(context, rawResId, priority));
	}

	/** loop: extra repeats (-1 forever); rate: playback rate (1 = normal). Unknown keys play nothing. */
	public void playSound(int key, int loop, int rate, Context context) {
		Integer id = sounds.get(key);
		if (id == null)
			return;
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float v = am.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		pool.play(id, v, v, 1, loop, rate);
	}
}
