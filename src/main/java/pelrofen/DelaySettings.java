/*
 * Holds three parallel arrays of release timings and flattens them into a single long array for
 * the native sampler.
 */
package pelrofen;

/**
 * Release timing of one sample set: per key range, the delay until a released note is at half
 * volume and the delay until it stops. delayKeyLimits[i] is the highest key that uses entry i.
 */
public final class DelaySettings {

	private final long[] halfVolumeDelays;
	private final long[] stopDelays;
	private final long[] delayKeyLimits;

	public DelaySettings(long[] halfVolumeDelays, long[] stopDelays, long[] delayKeyLimits) {
		this.halfVolumeDelays = halfVolumeDelays;
		this.stopDelays = stopDelays;
		this.delayKeyLimits = delayKeyLimits;
	}

	/**
	 * The layout the native sampler reads: the entry count n, then n half-volume delays, n stop
	 * delays and n key limits.
	 */
	public final long[] toArray() {
		// Takes the shortest array's length, so copying never overruns; any extra entries in the
		// longer arrays are dropped.
		int n = Math.min(halfVolumeDelays.length, Math.min(stopDelays.length, delayKeyLimits.length));
		long[] result = new long[1 + 3 * n];
		// E.g. with n = 2 the result is [2, h0, h1, s0, s1, k0, k1], seven values in all.
		result[0] = n;
		System.arraycopy(halfVolumeDelays, 0, result, 1, n);
		System.arraycopy(stopDelays, 0, result, 1 + n, n);
		System.arraycopy(delayKeyLimits, 0, result, 1 + 2 * n, n);
		return result;
	}
}
