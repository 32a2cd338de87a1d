/*
 * A Player created natively with API code 1, fixed at 48000 Hz and 192 frames.
 */
package pelrofen;

public final class AAudioPlayer extends Player {

	public AAudioPlayer() {
		super(create(1, 48000, 192, true), 48000, 192);
	}

	@Override
	public String getName() {
		return "AAudio";
	}
}
