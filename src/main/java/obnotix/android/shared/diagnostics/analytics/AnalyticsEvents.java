/*
 * Each call looks up the AnalyticsTracker in Koin anew and counts one "Settings" event with the
 * given action and a null label, which the tracker stores as an empty string.
 */
package obnotix.android.shared.diagnostics.analytics;

import org.koin.java.KoinJavaComponent;

import obnotix.android.shared.diagnostics.statsd.AnalyticsTracker;

/**
 * Usage events of the settings screens, counted through the app's tracker.
 */
public final class AnalyticsEvents {

    private AnalyticsEvents() {
    }

    public static void onFeedbackPromptEvent() {
        KoinJavaComponent.<AnalyticsTracker>get(AnalyticsTracker.class).track("Settings", "feedback_prompt", null);
    }

    public static void onInstrumentChanged() {
        KoinJavaComponent.<AnalyticsTracker>get(AnalyticsTracker.class).track("Settings", "instrument_changed", null);
    }
}
