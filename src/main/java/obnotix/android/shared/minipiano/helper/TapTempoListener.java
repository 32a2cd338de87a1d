/*
 * Click listener that keeps the previous tap time and the previous tempo between clicks. The first
 * tap after construction or after reset() only records the time.
 */
package obnotix.android.shared.minipiano.helper;

import android.view.View;

import java.util.Date;

public final class TapTempoListener implements View.OnClickListener {
    public static final int DEFAULT_SIZE = 8;
    private final ProgressListener listener;
    private Integer lastBpm;
    private Long lastTapTime;

    public TapTempoListener(ProgressListener progressListener) {
        this.listener = progressListener;
    }

    // Derives the tempo from the interval between taps and reports its average with the previous tap's tempo.
    @Override
    public final void onClick(View view) {
        if (this.lastTapTime == null) {
            this.lastTapTime = new Date().getTime();
            return;
        }
        long time = new Date().getTime();
        Long previousTime = this.lastTapTime;
        long interval = time - previousTime;
        this.lastTapTime = time;
        // When two taps land in the same millisecond, the tap is skipped so the division below
        // never divides by zero. The tap time is still updated.
        if (interval == 0) {
            return;
        }
        // Integer division: an interval of 500 ms gives 120, and 1600 ms gives 37, which is below
        // 40, so it is not reported but is still stored.
        int bpm = (int) (60000 / interval);
        if (this.lastBpm == null) {
            // On the second tap there is no earlier tempo yet, so the value is averaged with
            // itself: 120 and 120 give 120.
            this.lastBpm = bpm;
        }
        Integer previousBpm = this.lastBpm;
        int averageBpm = (previousBpm + bpm) / 2;
        if (bpm >= 40) {
            this.listener.onProgress(averageBpm);
        }
        this.lastBpm = bpm;
    }

    public final void reset() {
        this.lastBpm = null;
        this.lastTapTime = null;
    }
}
