/*
 * Measures a single span between start and stop in whole seconds and passes it to the
 * AnalyticsTracker through recordDuration. Calling stop without a prior start does nothing.
 */
package obnotix.android.shared.diagnostics.statsd;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class DurationTimer {

    public final void start() {
        this.startTime = new Date();
    }

    public final void stop() {
        Date startTime = this.startTime;
        if (startTime != null) {
            // Integer division truncates, so a span of 90,700 ms gives 90.
            long diff = ((new Date()).getTime() - startTime.getTime()) / 1000L;
            // Spans of 14400 seconds or more are dropped, though the start time is still cleared
            // below.
            if (diff < 14400L) {
                this.listener.recordDuration(diff);
            }

            this.startTime = null;
        }

    }

    public DurationTimer(AnalyticsTracker listener) {
        super();
        Intrinsics.checkNotNullParameter(listener, "");
        this.listener = listener;
    }

    private Date startTime;

    private final AnalyticsTracker listener;
}
