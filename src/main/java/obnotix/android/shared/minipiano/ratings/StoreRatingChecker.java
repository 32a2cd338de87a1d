package obnotix.android.shared.minipiano.ratings;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;

/**
 * Checks the configured [RatingManager]s in their given order and runs the first applicable one.
 *
 * @see RatingManager
 */
public final class StoreRatingChecker implements KoinComponent {
    private final Lazy lazyManagersConfig;
    private final List<RatingManager> ratingManagers;

    private final Activity activity;

    public StoreRatingChecker(@NotNull Activity activity) {
        this.activity = activity;
        KoinComponent koinComponent = this;
        this.lazyManagersConfig = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new ManagersConfigProvider(koinComponent, null, null));
        // The config is resolved right away, so the constructor fails if Koin cannot provide
        // StoreRatingManagersConfig. The order of the list decides precedence.
        this.ratingManagers = ((StoreRatingManagersConfig)this.lazyManagersConfig.getValue()).getSortedRatingManagers();
    }

    /**
     * Returns true if there is (at least one) [RatingManager] found with [RatingManager.isApplicable]
     * Return false otherwise
     */
    public final boolean hasApplicableManager() {
        // isApplicable runs for every manager, not only until the first match. Any side effects,
        // such as error reporting, happen for all of them. Any count above zero returns true.
        int count = 0;
        Iterator iterator = ((Iterable)this.ratingManagers).iterator();

        while(true) {
            boolean applicable;
            do {
                if (!iterator.hasNext()) {
                    return (count > 0);
                }

                Object element = iterator.next();
                if (((RatingManager)element).isApplicable(activity)) {
                    applicable = true;
                } else {
                    applicable = false;
                }
            } while(!applicable);

            ++count;
            // count goes negative only after more than Integer.MAX_VALUE applicable managers.
            if (count < 0) {
                throw new ArithmeticException("Count overflow has happened.");
            }
        }
    }

    /**
     * Returns true once a store has answered that the app is already rated (kept by [RatingReceiver]).
     */
    public final boolean hasRated() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(RatingReceiver.RATED_KEY, false);
    }

    /**
     * Runs the first applicable [RatingManager].
     * @return COROUTINE_SUSPENDED if the manager suspended, kotlin's [Unit] otherwise
     */
    @Nullable
    public final Object runApplicableManager() {
        Iterator iterator = ((Iterable)this.ratingManagers).iterator();

        Object element;
        // Stops at the first manager whose isApplicable returns true. Later managers are not
        // checked.
        do {
            if (!iterator.hasNext())  {
                element = null;
                break;
            }

            element = iterator.next();
        } while(!((RatingManager)element).isApplicable(this.activity));

        RatingManager ratingManager = (RatingManager)element;

        if (ratingManager == null) {
            return Unit.INSTANCE;  // Immediately return because no RatingManager is applicable.
        }

        // COROUTINE_SUSPENDED is passed through so a suspending caller can resume later. Any other
        // result becomes Unit.
        Object result = ratingManager.run(activity);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public final Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
