/*
 * Wraps a native output-stream handle together with the rate and buffer size it was opened with.
 * Subclasses call the static create and pass the handle to this constructor, which rejects 0, so
 * every instance holds a nonzero handle. The stats methods query native counters through that
 * handle on each call.
 */
package pelrofen;

/**
 * An audio output stream the native sampler renders into. Subclasses create the native stream
 * of their audio API.
 */
public abstract class Player {

	protected final long nativePointer;
	private final int sampleRate;
	private final int bufferSize;

	protected Player(long nativePointer, int sampleRate, int bufferSize) {
		// A zero handle means create failed; the message names the concrete subclass.
		if (nativePointer == 0) {
			throw new IllegalStateException(getClass().getSimpleName() + " could not be created");
		}
		this.nativePointer = nativePointer;
		this.sampleRate = sampleRate;
		this.bufferSize = bufferSize;
	}

	public final long getNativePointer() {
		return nativePointer;
	}

	public final int getSampleRate() {
		return sampleRate;
	}

	public final int getBufferSize() {
		return bufferSize;
	}

	public final long getActiveMillis() {
		return activeMillis(nativePointer);
	}

	public final long getProcessedMillis() {
		return processedMillis(nativePointer);
	}

	public final String getStats() {
		// Each call reads both native counters afresh, so the text reflects the moment it is
		// built.
		return getName() + " " + sampleRate + "Hz/" + bufferSize + " frames, "
				+ getActiveMillis() + "ms active, " + getProcessedMillis() + "ms processed";
	}

	public abstract String getName();

	public final String getDescription() {
		// One buffer of latency at the stream's rate, e.g. 192 frames at 48000 Hz give 4 ms.
		return (bufferSize * 1000L / sampleRate) + " ms (" + sampleRate + " Hz, " + bufferSize + " frames)";
	}

	static native long create(int api, int sampleRate, int bufferSize, boolean fastMixer);
	private static native long activeMillis(long pPlayer);
	private static native long processedMillis(long pPlayer);
}
