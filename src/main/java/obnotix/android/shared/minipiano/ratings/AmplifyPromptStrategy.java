/*
 * Chooses an app-store review flow when the prompt fires. It prefers the Amazon store when the
 * app's installer is Amazon's store package and that store is present. Otherwise it uses Google
 * Play if installed, then Amazon if installed. It reports false when neither store is available,
 * and a new collector is built on each call with its result returned unchanged.
 */
package obnotix.android.shared.minipiano.ratings;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.github.stkent.amplify.IApp;
import com.github.stkent.amplify.IDevice;
import com.github.stkent.amplify.IEnvironment;
import com.github.stkent.amplify.feedback.AmazonAppStoreFeedbackCollector;
import com.github.stkent.amplify.feedback.GooglePlayStoreFeedbackCollector;
import com.github.stkent.amplify.feedback.IFeedbackCollector;

import kotlin.jvm.internal.Intrinsics;

import obnotix.android.shared.diagnostics.statsd.AnalyticsTracker;

public final class AmplifyPromptStrategy implements IFeedbackCollector {
    @Override
    public final boolean tryCollectingFeedback(@NonNull Activity activity, @NonNull IApp app, @NonNull IEnvironment environment, @NonNull IDevice device) {
        // The installer is checked first, so an app installed from Amazon gets the Amazon collector even where Google Play
        // also holds.
        if (Intrinsics.areEqual(AnalyticsTracker.InstallerLookup.getInstallerPackage(activity), "com.amazon.venezia") && environment.isAmazonAppStoreInstalled()) {
            return (new AmazonAppStoreFeedbackCollector()).tryCollectingFeedback(activity, app, environment, device);
        } else if (environment.isGooglePlayStoreInstalled()) {
            return (new GooglePlayStoreFeedbackCollector()).tryCollectingFeedback(activity, app, environment, device);
        } else {
            // Reached when the app did not come from Amazon's store and Google Play is absent;
            // false tells the caller no feedback was collected.
            return environment.isAmazonAppStoreInstalled() ? (new AmazonAppStoreFeedbackCollector()).tryCollectingFeedback(activity, app, environment, device) : false;
        }
    }
}
