/*
 * Holds the rating managers in the order StoreRatingChecker tries them, which runs the first
 * applicable entry. Equality, hash and text form come from this one list.
 */
package obnotix.android.shared.minipiano.ratings;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rating managers provided through Koin, in the order they are tried.
 * @see RatingManager as the model of an individual manager
 */
public final class StoreRatingManagersConfig {
    private final List<RatingManager> sortedRatingManagers;

    public StoreRatingManagersConfig(List<? extends RatingManager> sortedRatingManagers) {
        // The cast only narrows the wildcard; the list is kept as given, not copied, so its order
        // is the trial order.
        this.sortedRatingManagers = (List<RatingManager>) sortedRatingManagers;
    }

    public final List<RatingManager> getSortedRatingManagers() {
        return this.sortedRatingManagers;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof StoreRatingManagersConfig) {
                StoreRatingManagersConfig config = (StoreRatingManagersConfig)other;
                // Lists compare element by element and in order, so the same managers in a
                // different order make unequal configs.
                if (Intrinsics.areEqual(this.sortedRatingManagers, config.sortedRatingManagers)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return this.sortedRatingManagers.hashCode();
    }

    @NotNull
    @Override
    public final String toString() {
        return "StoreRatingManagersConfig(sortedRatingManagers=" + this.sortedRatingManagers + ")";
    }
}
