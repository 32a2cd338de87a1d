/*
 * Measures whole seconds between start and stop and reports each kept span to the tracker under
 * the "background" key. Both methods lock the instance because they share startTime.
 */
package obnotix.android.shared.diagnostics.statsd;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

/**
 * Times how long the app stays in the background, from start (app left) to stop (app back).
 */
public final class EventLogger {

    static final String KEY_BACKGROUND = "background";

    private final AnalyticsTracker tracker;

    private Date startTime;

    public EventLogger(AnalyticsTracker tracker) {
        super();
        Intrinsics.checkNotNullParameter(tracker, "");
        this.tracker = tracker;
    }

    public final synchronized void start() {
        this.startTime = new Date();
    }

    /**
     * Does nothing without a prior start. Durations of four hours or more are dropped, as in
     * DurationTimer.
     */
    public final synchronized void stop() {
        Date startTime = this.startTime;
        if (startTime != null) {
            // Integer division truncates, so 90,999 ms gives 90.
            long diff = (new Date().getTime() - startTime.getTime()) / 1000L;
            if (diff < 14400L) {
                tracker.recordKeyedDuration(KEY_BACKGROUND, diff);
            }
            // Cleared even when the span was dropped, so a second stop without a new start reports
            // nothing.
            this.startTime = null;
        }
    }
}
