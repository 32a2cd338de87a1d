package obnotix.android.shared.minipiano.ratings;

import android.app.Activity;
import android.content.Context;

/**
 * One way of asking for a store rating, used where it applies.
 *
 * @see StoreRatingChecker
 */
public interface RatingManager {
    /** Whether this manager can ask for a rating for the app as installed. */
    boolean isApplicable(Context context);

    /** Asks for the rating; returns COROUTINE_SUSPENDED if the answer comes later. */
    Object run(Activity activity);
}
