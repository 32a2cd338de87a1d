package obnotix.android.shared.minipiano.ratings;

import androidx.annotation.NonNull;

/**
 * Allows the feedback prompt only where Google Play or the Amazon store is available.
 */
public final class GooglePlayOrAmazonRule implements com.github.stkent.amplify.tracking.interfaces.IEnvironmentBasedRule {
    @Override
    public final boolean shouldAllowFeedbackPrompt(@NonNull com.github.stkent.amplify.IEnvironment deviceAndAppInfo) {
        // Either check is enough. When both are false, the prompt is blocked.
        return deviceAndAppInfo.isGooglePlayStoreInstalled() || deviceAndAppInfo.isAmazonAppStoreInstalled();
    }

    @NonNull
    @Override
    public final String getDescription() {
        // Readable name of this rule.
        return "Google play or Amazon";
    }
}
