/*
 * Static methods that write fixed debug lines under the tag "EventLog"; nothing else is recorded.
 */
package obnotix.android.shared.diagnostics.analytics;

import android.util.Log;

/**
 * Marks user actions on the main screen in the log.
 */
public final class EventLog {
    private EventLog() {
    }

    public static void logEvent() {
        Log.d("EventLog", "event");
    }

    public static void logRecordingStart() {
        Log.d("EventLog", "recording started");
    }
}
