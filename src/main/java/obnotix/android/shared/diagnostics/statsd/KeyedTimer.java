/*
 * Times one keyed span at a time and reports it through recordKeyedDuration. start and stop
 * synchronise on the instance, so concurrent callers always see a key and a start time that belong
 * together.
 */
package obnotix.android.shared.diagnostics.statsd;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class KeyedTimer {

    private final AnalyticsTracker reporter;

    private String key;

    private Date startTime;

    public final void start(final String key) {
        Intrinsics.checkNotNullParameter(key, "");
        // A second start replaces the pending key and start time, and the earlier span is lost.
        synchronized (this) {
            this.key = key;
            startTime = new Date();
        }
    }

    public final void stop(final String key) {
        Intrinsics.checkNotNullParameter(key, "");
        synchronized (this) {
            // A stop with a different key records nothing but still resets the timer; for example
            // start("a") then stop("b") leaves no span pending.
            if (Intrinsics.areEqual(this.key, key)) {
                Date it = this.startTime;
                if (it != null) {
                    // Whole seconds, truncated; spans of 14400 seconds or more are not reported.
                    long diff = (new Date().getTime() - it.getTime()) / (long) 1000;
                    if (diff < (long) 14400) {

                        reporter.recordKeyedDuration(key, diff);
                    }
                }
            }

            startTime = null;
            this.key = null;
        }
    }

    public KeyedTimer(AnalyticsTracker reporter) {
        super();
        Intrinsics.checkNotNullParameter(reporter, "");
        this.reporter = reporter;
    }
}
