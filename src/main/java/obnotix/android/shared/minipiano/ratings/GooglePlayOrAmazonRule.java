package obnotix.android.shared.minipiano.ratings;

import androidx.annotation.NonNull;

import com.github.stkent.amplify.IEnvironment;
import com.github.stkent.amplify.tracking.interfaces.IEnvironmentBasedRule;

/**
 * Allows the feedback prompt only where Google Play or the Amazon store is available.
 */
public final class GooglePlayOrAmazonRule implements IEnvironmentBasedRule {
    @Override
    public final boolean shouldAllowFeedbackPrompt(@NonNull IEnvironment environment) {
        // Either check is enough. When both are false, the prompt is blocked.
        return environment.isGooglePlayStoreInstalled() || environment.isAmazonAppStoreInstalled();
    }

    @NonNull
    @Override
    public final String getDescription() {
        // Readable name of this rule.
        return "Google play or Amazon";
    }
}
