/*
 * Binds a native file-rendering callback to a sampler's native sampler and MIDI handles, with the
 * file path, sample rate and settings. The constructor throws if the native init returns 0. start
 * begins the native work, and destroy frees the callback and then queues release of the whole
 * sampler. Subclasses implement progress, which takes a frame count.
 */
package pelrofen;

import pelrofen.settings.SampleSettings;

public abstract class PelroFenFileCallback {
	
	long nativePointer;
	private PelroFen sampler;
	
	public PelroFenFileCallback(PelroFen sampler, final String filePath, final SampleSettings sampleSettings, int sampleRate) {
		this.sampler = sampler;
		
		nativePointer = init(sampler.getSamplerPointer(),
				sampler.getMidiPointer(),
				filePath, sampleRate,
				sampleSettings.toArray());
		
		if (nativePointer == 0) {
			throw new RuntimeException("nativePointer == 0");
		}
	}
	
	public void start() {
		start(nativePointer);
	}
	
	public void destroy(){
		destroy(nativePointer);
		// The sampler is also released asynchronously, so it cannot be used after this callback is
		// destroyed.
		sampler.releaseAsync();
	}
	
	public abstract void progress(long pFrames);
	
	native long init(long pSampler, long pMidi, String pFilePath, double pSampleRate, long[] pSettings);
	native void destroy(long pCallback);
	native void start(long pCallback);
	
}
