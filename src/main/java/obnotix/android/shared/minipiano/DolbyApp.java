/*
 * Application-level Dolby session control. It registers an ActivityTracker that keeps the class
 * names of resumed activities. Each resume calls resumeSession, and a stop that empties the list
 * calls suspendSession. initDolby creates a DolbyAudioProcessing client with the MOVIE profile and
 * this object as listener. The connected flag is set only by the listener callbacks, and both
 * session methods do nothing until it is true.
 */
package obnotix.android.shared.minipiano;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.dolby.dap.DolbyAudioProcessing;
import com.dolby.dap.OnDolbyAudioProcessingEventListener;

import java.util.ArrayList;
import java.util.List;

import obnotix.android.shared.minipiano.helper.UiHelper;

public class DolbyApp extends Application implements OnDolbyAudioProcessingEventListener {

    /**
     * Assigned to the application itself in onCreate before the tracker is registered, so every
     * tracker callback synchronizes on a non-null object.
     */
    private Object lock = null;

    private final class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public final void onActivityResumed(Activity activity) {
            synchronized (lock) {
                final String activityName = activity.getClass().getName();
                // The list is keyed by class name, so two live instances of one activity class
                // occupy a single entry. A stop of either instance removes it.
                if (!activeActivities.contains(activityName)) {
                    // add active activity to list
                    activeActivities.add(activityName);
                }
                // Called on every resume, not only when the list goes from empty to non-empty.
                resumeSession();
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            synchronized (lock) {
                final String activityName = activity.getClass().getName();
                if (activeActivities.contains(activityName)) {
                    // remove stopped activity from list
                    activeActivities.remove(activityName);
                }
                // check if application is still running
                if (isActivityListEmpty()) {
                    suspendSession();
                }
            }
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public final void onActivityStarted(Activity activity) {

        }

        @Override
        public final void onActivityPaused(Activity activity) {

        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public final void onActivityDestroyed(Activity activity) {

        }

    }

    private final List<String> activeActivities = new ArrayList<>();
    private DolbyAudioProcessing processing = null;
    private boolean connected = false;
    private ActivityTracker activityCallbacks = new ActivityTracker();

    public final boolean isActivityListEmpty() {
        return activeActivities.isEmpty();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock must be set before registerActivityLifecycleCallbacks, because callbacks can
        // fire as soon as the tracker is registered.
        lock = this;
        synchronized (this) {
            registerActivityLifecycleCallbacks(activityCallbacks);
        }
        initDolby();
    }

    private boolean initDolby() {
        try {
            processing = DolbyAudioProcessing.getDolbyAudioProcessing
                (this, DolbyAudioProcessing.PROFILE.MOVIE, this);
        } catch (final IllegalStateException ise) {
            // Any of these failures leaves processing null, and the check below then turns that
            // into a toast and a false result.
            Log.getStackTraceString(ise);
        } catch (final IllegalArgumentException iae) {
            Log.getStackTraceString(iae);
        } catch (final RuntimeException e) {
            Log.getStackTraceString(e);
        }
        if (processing == null) {
            // The return value of initDolby is not read by onCreate, so this toast is the only
            // visible sign of failure.
            UiHelper.showToast(this, "Dolby Audio Processing can't be instantiated on this device.");
            return false;
        }
        // The client starts out disconnected. The flag turns true only when
        // onDolbyAudioProcessingClientConnected arrives.
        connected = false;
        return true;
    }

    @Override
    public void onDolbyAudioProcessingClientConnected() {
        this.connected = true;
    }

    @Override
    public void onDolbyAudioProcessingClientDisconnected() {
        this.connected = false;
    }

    @Override
    public void onDolbyAudioProcessingProfileSelected(final DolbyAudioProcessing.PROFILE profile) {
    }

    @Override
    public void onDolbyAudioProcessingEnabled(final boolean isEnabled) {
    }

    public final void resumeSession() {
        // Before the connected callback, or after a disconnect, this is a no-op. Exceptions from
        // the session call are caught here so lifecycle callbacks never throw.
        if (null != processing && connected) {
            try {
                processing.restartSession();
            } catch (final IllegalStateException ise) {
                Log.getStackTraceString(ise);
            } catch (final RuntimeException re) {
                Log.getStackTraceString(re);
            }
        }
    }

    public final void suspendSession() {
        if (null != processing && connected) {
            try {
                processing.suspendSession();
            } catch (final IllegalStateException ise) {
                Log.getStackTraceString(ise);
            } catch (final RuntimeException re) {
                Log.getStackTraceString(re);
            }
        }
    }

}
