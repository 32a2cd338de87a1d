package obnotix.android.shared.minipiano.ratings;

import androidx.annotation.NonNull;

/**
 * Allows the feedback prompt only where Google Play or the Amazon store is available.
 */
public final class GooglePlayOrAmazonRule implements com.github.stkent.amplify.c.a.b_2 {
    @Override
    public final boolean a(@NonNull com.github.stkent.amplify.f deviceAndAppInfo) {
        // Either check is enough. When both are false, the prompt is blocked.
        return deviceAndAppInfo.d() || deviceAndAppInfo.c();
    }

    @NonNull
    @Override
    public final String a() {
        // Readable name of this rule.
        return "Google play or Amazon";
    }
}
