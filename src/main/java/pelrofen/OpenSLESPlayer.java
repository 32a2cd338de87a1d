/*
 * A Player created natively with API code 2; the fast-mixer choice also sets the buffer, 192
 * frames with it and 960 without.
 */
package pelrofen;

public final class OpenSLESPlayer extends Player {

	public OpenSLESPlayer(boolean fastMixer, int sampleRate) {
		// Without the fast mixer the stream takes a larger buffer.
		super(create(2, sampleRate, fastMixer ? 192 : 960, fastMixer), sampleRate, fastMixer ? 192 : 960);
	}

	@Override
	public String getName() {
		return "OpenSL ES";
	}
}
