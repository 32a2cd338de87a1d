/*
 * Resolves the feedback endpoint from a string resource on every call, so it follows the current
 * context's configuration and caches nothing.
 */
package obnotix.android.shared.minipiano.ratings;

import android.content.Context;

import obnotix.android.shared.minipiano.R;

/**
 * Where feedback is posted: the feedback_endpoint_url setting.
 */
public final class FeedbackConfig {
    private final Context context;

    public FeedbackConfig(Context context) {
        this.context = context;
    }

    public String getEndpointUrl() {
        return context.getString(R.string.feedback_endpoint_url);
    }
}
