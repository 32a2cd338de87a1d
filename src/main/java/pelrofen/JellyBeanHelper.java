/*
 * Asks AudioManager for the device's output sample rate and frames per buffer, falling back to
 * 44100 and 256 whenever a value cannot be used. Both getters share readProperty, and
 * displayDeviceInfo only logs their results.
 */
package pelrofen;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * Reads the device's native output sample rate and buffer size.
 */
public final class JellyBeanHelper {

	private static final String TAG = "PelroFen";
	private static final int DEFAULT_SAMPLE_RATE = 44100;
	private static final int DEFAULT_FRAMES_PER_BUFFER = 256;

	public final int getSampleRate(Context context) {
		return readProperty(context, AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE, DEFAULT_SAMPLE_RATE);
	}

	public final int getFramesPerBuffer(Context context) {
		return readProperty(context, AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER, DEFAULT_FRAMES_PER_BUFFER);
	}

	public final void displayDeviceInfo(Context context) {
		Log.i(TAG, "Output sample rate: " + getSampleRate(context)
				+ ", frames per buffer: " + getFramesPerBuffer(context));
	}

	private static int readProperty(Context context, String property, int fallback) {
		// A null context, a missing service, a missing property, unparsable text, zero and
		// negative values all lead to the fallback.
		if (context == null) {
			return fallback;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		String value = audioManager == null ? null : audioManager.getProperty(property);
		try {
			// An absent value is mapped to 0 so that it takes the same fallback path as a zero
			// reading.
			int parsed = value == null ? 0 : Integer.parseInt(value);
			return parsed > 0 ? parsed : fallback;
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
