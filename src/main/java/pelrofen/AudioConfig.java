package pelrofen;

import android.content.Context;

public final class AudioConfig {
	
	public int framesPerBuffer;
	public int sampleRate;
	
	private AudioConfig(int sampleRate, int framesPerBuffer) {
		this.framesPerBuffer = framesPerBuffer;
		this.sampleRate = sampleRate;
	}
	
	public static AudioConfig fromContext(Context ctx) {
		// Stores device frames times 2 times 2, e.g. 192 frames become 768; PelroFen divides
		// back for logging.
		int sampleRate = new JellyBeanHelper().getSampleRate(ctx), framesPerBuffer
				= new JellyBeanHelper().getFramesPerBuffer(ctx) * 2 * 2;
		
		return new AudioConfig(sampleRate, framesPerBuffer);
	}
}
