/*
 * An immutable holder for one message string that the native sampler passes up.
 */
package pelrofen;

/**
 * A notice the native sampler reports through PelroFen.notifyError.
 */
public final class PelroFenNotice {

	private final String message;

	public PelroFenNotice(String message) {
		this.message = message;
	}

	public final String getMessage() {
		return message;
	}
}
