/*
 * Wraps a native synthesizer handle built on top of a PelroFen sampler's native sampler pointer.
 * The constructor pushes the delay settings into the sampler, then creates the handle, but only if
 * the sampler is not yet released. Every play, stop, silence and sustain call forwards to native
 * code only while the sampler is alive and the handle is nonzero. release destroys the handle once
 * and zeroes it, which turns all later calls into no-ops.
 */
package pelrofen;

public class NativeSynth {
	
	private PelroFen sampler;
	/**
	 * Zero means there is no native synthesizer, either because the sampler was already released
	 * at construction or because release() has run.
	 */
	private long nativePointer;
	
	public NativeSynth(PelroFen sampler, DelaySettings settings) {
		this.sampler = sampler;
		
		if (!sampler.isReleased()) {
			sampler.applyDelaySettings(settings);
			nativePointer = init(sampler.getSamplerPointer());
		}
	}
	
	public final synchronized void silence() {
		if (!sampler.isReleased() && nativePointer != 0) {
			silenceAll(nativePointer);
		}
	}
	
	public final synchronized void playNote(int channel, int note, float velocity, boolean hold) {
		if (!sampler.isReleased() && nativePointer != 0) {
			play(nativePointer, channel, note, velocity, hold);
		}
	}
	
	/**
	 * Plays on channel 0 with zero velocity and hold set.
	 */
	public final synchronized void playNote(int midiNote) {
		if (!sampler.isReleased() && nativePointer != 0) {
			play(nativePointer, 0, midiNote, 0, true);
		}
	}
	
	public final synchronized void stopNote(int channel, int midiNote) {
		if (!sampler.isReleased() && nativePointer != 0)
			stop(nativePointer, channel, midiNote);
	}
	
	public final synchronized void setSustain(boolean sustain) {
		if (!sampler.isReleased() && nativePointer != 0)
			setSustainPedal(nativePointer, sustain);
	}
	
	public final synchronized void release(){
		// Only the handle is checked here, not the sampler, so the synthesizer is still destroyed
		// after its sampler has been released.
		if (nativePointer != 0) {
			destroy(nativePointer);
			nativePointer = 0;
		}
	}
	
	private native long init(long pSampler);
	
	private native void destroy(long pNativeSynthesizer);
	private native void silenceAll(long pNativeSynthesizer);
	private native void play(long pNativeSynthesizer, int pChannel, int pNote, float pVelocity, boolean pHold);
	private native void stop(long pNativeSynthesizer, int pChannel, int pNote);
	private native void setSustainPedal(long pNativeSynthesizer, boolean pLock);
	
}
