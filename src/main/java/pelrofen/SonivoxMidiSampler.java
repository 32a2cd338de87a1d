/*
 * Creates one native synth in the constructor and keeps its handle; a zero handle throws, so
 * getNativePointer and getVersion only ever run on a created synth.
 */
package pelrofen;

/**
 * The native General MIDI synthesizer (Sonivox EAS) the sampler plays MIDI messages through.
 */
public final class SonivoxMidiSampler {

	private final long nativePointer;

	public SonivoxMidiSampler() {
		nativePointer = create();
		if (nativePointer == 0) {
			throw new IllegalStateException("Sonivox synth could not be created");
		}
	}

	public final long getNativePointer() {
		return nativePointer;
	}

	public final int getVersion() {
		return version(nativePointer);
	}

	private static native long create();
	private static native int version(long pSonivoxSampler);
}
