/*
 * Estimates export size as a fixed byte rate per codec multiplied by the duration.
 */
package pelrofen;

/**
 * Estimates the size of an exported recording.
 */
public final class ExportSizeEstimator {

	public enum Codec {
		// 44100 Hz, 16 bit, stereo
		WAV(44100 * 2 * 2),
		// 128 kbit/s
		AAC(128000 / 8),
		// 192 kbit/s
		MP3(192000 / 8);

		final long bytesPerSecond;

		Codec(long bytesPerSecond) {
			this.bytesPerSecond = bytesPerSecond;
		}
	}

	private ExportSizeEstimator() {
	}

	public static double estimateBytes(Codec codec, double durationSeconds) {
		// E.g. 60 s of WAV is 176400 × 60 = 10,584,000 bytes; container headers are not counted.
		return codec.bytesPerSecond * durationSeconds;
	}
}
