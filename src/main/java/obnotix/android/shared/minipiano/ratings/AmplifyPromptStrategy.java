package obnotix.android.shared.minipiano.ratings;

import android.app.Activity;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

import obnotix.android.shared.diagnostics.statsd.AnalyticsTracker;

public final class AmplifyPromptStrategy implements com.github.stkent.amplify.feedback.IFeedbackCollector {
    @Override
    public final boolean tryCollectingFeedback(@NonNull Activity activity, @NonNull com.github.stkent.amplify.IApp actionLauncher, @NonNull com.github.stkent.amplify.IEnvironment deviceAndAppInfo, @NonNull com.github.stkent.amplify.IDevice feedbackListener) {
        AnalyticsTracker.InstallerLookup installerLookup = AnalyticsTracker.installerLookup;
        // The installer is checked first, so an app installed from Amazon gets the Amazon collector even where Google Play
        // also holds.
        if (Intrinsics.areEqual(AnalyticsTracker.InstallerLookup.getInstallerPackage(activity), "com.amazon.venezia") && deviceAndAppInfo.isAmazonAppStoreInstalled()) {
            return (new com.github.stkent.amplify.feedback.AmazonAppStoreFeedbackCollector()).tryCollectingFeedback(activity, actionLauncher, deviceAndAppInfo, feedbackListener);
        } else if (deviceAndAppInfo.isGooglePlayStoreInstalled()) {
            return (new com.github.stkent.amplify.feedback.GooglePlayStoreFeedbackCollector()).tryCollectingFeedback(activity, actionLauncher, deviceAndAppInfo, feedbackListener);
        } else {
            return deviceAndAppInfo.isAmazonAppStoreInstalled() ? (new com.github.stkent.amplify.feedback.AmazonAppStoreFeedbackCollector()).tryCollectingFeedback(activity, actionLauncher, deviceAndAppInfo, feedbackListener) : false;
        }
    }
}
