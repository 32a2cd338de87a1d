package obnotix.android.shared.minipiano.ratings;

import android.app.Activity;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

import obnotix.android.shared.diagnostics.statsd.AnalyticsTracker;

public final class AmplifyPromptStrategy implements com.github.stkent.amplify.a.e_2 {
    @Override
    public final boolean a(@NonNull Activity activity, @NonNull com.github.stkent.amplify.d_2 actionLauncher, @NonNull com.github.stkent.amplify.f deviceAndAppInfo, @NonNull com.github.stkent.amplify.e_2 feedbackListener) {
        AnalyticsTracker.InstallerLookup installerLookup = AnalyticsTracker.installerLookup;
        // The installer is checked first, so an app installed from Amazon gets a_2 even where d()
        // also holds.
        if (Intrinsics.areEqual(AnalyticsTracker.InstallerLookup.getInstallerPackage(activity), "com.amazon.venezia") && deviceAndAppInfo.c()) {
            return (new com.github.stkent.amplify.a.a_2()).a(activity, actionLauncher, deviceAndAppInfo, feedbackListener);
        } else if (deviceAndAppInfo.d()) {
            return (new com.github.stkent.amplify.a.d_2()).a(activity, actionLauncher, deviceAndAppInfo, feedbackListener);
        } else {
            return deviceAndAppInfo.c() ? (new com.github.stkent.amplify.a.a_2()).a(activity, actionLauncher, deviceAndAppInfo, feedbackListener) : false;
        }
    }
}
