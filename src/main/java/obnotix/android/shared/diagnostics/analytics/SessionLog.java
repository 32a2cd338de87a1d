/*
 * Static methods that write fixed debug lines under the tag "SessionLog", one for resume and one
 * for exit.
 */
package obnotix.android.shared.diagnostics.analytics;

import android.util.Log;

/**
 * Marks the start and end of a piano session in the log.
 */
public final class SessionLog {
    private SessionLog() {
    }

    public static void logResume() {
        Log.d("SessionLog", "resume");
    }

    public static void logExit() {
        Log.d("SessionLog", "exit");
    }
}
