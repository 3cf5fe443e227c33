// Stand-in for the B4A Audio library's Beeper: plays a sine tone of a given length and pitch.
package anywheresoftware.b4a.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class Beeper {
	private static final int RATE = 22050;
	private AudioTrack track;

	/** Prepares a tone of durationMs milliseconds at frequencyHz. */
	@SuppressWarnings("deprecation")
	public void Initialize(int durationMs, int frequencyHz) {
		if (track != null)
			track.release();
		int n = Math.max(1, RATE * durationMs / 1000);
		byte[] samples = new byte[n * 2]; // 16-bit little-endian PCM
		int fade = Math.min(n / 2, RATE / 200); // 5 ms ramps avoid clicks
		for (int i = 0; i < n; i++) {
			double gain = Math.min(1, Math.min(i, n - 1 - i) / (double) Math.max(fade, 1));
			short v = (short) (Math.sin(2 * Math.PI * frequencyHz * i / RATE) * gain * Short.MAX_VALUE * 0.8);
			samples[2 * i] = (byte) v;
			samples[2 * i + 1] = (byte) (v >> 8);
		}
		track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, n * 2, AudioTrack.MODE_STATIC);
		track.write(samples, 0, n * 2);
	}

	public void Beep() {
		try {
			if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
				track.stop();
			track.reloadStaticData();
			track.play();
		} catch (IllegalStateException e) {
			Log.w("B4A", "Beep", e);
		}
	}
}
