/*
 * A Player created natively with API code 0 at the caller's sample rate, with 192-frame buffers
 * and the fast mixer.
 */
package pelrofen;

public final class OboePlayer extends Player {

	public OboePlayer(int sampleRate) {
		super(create(0, sampleRate, 192, true), sampleRate, 192);
	}

	@Override
	public String getName() {
		return "Oboe";
	}
}
