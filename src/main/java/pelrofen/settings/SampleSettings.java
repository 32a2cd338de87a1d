/*
 * Holds the MIDI event array and the frame total, and flattens both into one long array for the
 * native file renderer.
 */
package pelrofen.settings;

/**
 * What the file renderer plays: the song's MIDI events and the length to render.
 */
public final class SampleSettings {

	private final long[] events;
	private final long totalFrames;

	/**
	 * @param events groups of four: frame offset, status byte, data byte 1, data byte 2
	 * @param totalFrames the number of frames to render
	 */
	public SampleSettings(long[] events, long totalFrames) {
		this.events = events;
		this.totalFrames = totalFrames;
	}

	/**
	 * The total number of frames the renderer reports progress towards.
	 */
	public final long getTotalFrames() {
		return totalFrames;
	}

	/**
	 * The layout the native renderer reads: the total frames, then the event groups.
	 */
	public final long[] toArray() {
		// E.g. a single event of four values gives [totalFrames, offset, status, data1, data2],
		// five elements.
		long[] result = new long[1 + events.length];
		result[0] = totalFrames;
		System.arraycopy(events, 0, result, 1, events.length);
		return result;
	}
}
