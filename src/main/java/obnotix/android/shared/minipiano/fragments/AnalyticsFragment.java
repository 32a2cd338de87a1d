/*
 * Times how long each screen is visible: onResume starts a KeyedTimer and onPause stops it under
 * the subclass's screen name. Subclasses can return false from isTrackingEnabled to skip both
 * calls.
 */
package obnotix.android.shared.minipiano.fragments;

import androidx.fragment.app.Fragment;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import obnotix.android.shared.diagnostics.statsd.KeyedTimer;

public abstract class AnalyticsFragment extends Fragment {
    /**
     * The timer is looked up from Koin on first use rather than at construction, and the
     * synchronized lazy keeps one timer per fragment.
     */
    private final Lazy trackerLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new AnalyticsLookup(this, null, null));

    public abstract String getScreenName();

    public boolean isTrackingEnabled() {
        return true;
    }

    @Override
    public void onPause() {
        if (isTrackingEnabled()) {
            ((KeyedTimer) trackerLazy.getValue()).stop(getScreenName());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (isTrackingEnabled()) {
            ((KeyedTimer) trackerLazy.getValue()).start(getScreenName());
        }
        super.onResume();
    }
}
