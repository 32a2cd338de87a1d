/*
 * A lazily created singleton wraps a DolbyAudioProcessing client that uses the MUSIC profile, with
 * itself as listener. Listener callbacks maintain the connected flag, and suspend and resume act
 * only while it is true. The suspended flag makes resume act only after an earlier suspend. The
 * pref_dolby_enabled preference (default true) blocks a restart, and on connection it switches
 * processing off.
 */
package obnotix.android.shared.minipiano;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dolby.dap.DolbyAudioProcessing;
import com.dolby.dap.OnDolbyAudioProcessingEventListener;

import pelrofen.PelroFenManager;

public final class DolbyProcessor implements OnDolbyAudioProcessingEventListener {

    /**
     * getInstance has no locking of its own. The caller shown, DolbyActivity, invokes it inside
     * its static lock.
     */
    private static DolbyProcessor instance = null;
    public static PelroFenManager.SamplerLogger errorCallback;

    private Context context;

    private DolbyAudioProcessing processing;
    private boolean connected, suspended;

    private DolbyProcessor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DolbyProcessor getInstance(Context context) {
        if(instance == null) {
            // The instance is published before the client is created. If creation fails, later
            // calls return this same instance with a null processing and never retry, and every
            // method then skips its work.
            instance = new DolbyProcessor(context.getApplicationContext());
            try {
                instance.connected = false;
                instance.processing = DolbyAudioProcessing.getDolbyAudioProcessing
                        (instance.context, DolbyAudioProcessing.PROFILE.MUSIC, instance);
            } catch (Exception e) {
                if(errorCallback != null)
                    errorCallback.logException(e);
            }
        }

        return instance;
    }

    public final void suspend() {
        try {
            if (null != processing && connected) {
                // Set before suspendSession, so the flag stays true even if that call throws.
                suspended = true;
                processing.suspendSession();
            }
        } catch (Exception e) {
            if(errorCallback != null)
                errorCallback.logException(e);
        }
    }

    public final void resume() {
        try {
            if (null != processing && connected && suspended) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // If the preference is false, the session stays suspended and suspended stays
                // true, so a later resume tries again.
                if (prefs.getBoolean(context.getString(R.string.pref_dolby_enabled), true)) {
                    processing.restartSession();
                    suspended = false;
                }
            }
        } catch (Exception e) {
            if(errorCallback != null)
                errorCallback.logException(e);
        }
    }

    @Override
    public final void onDolbyAudioProcessingClientConnected() {
        connected = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (!prefs.getBoolean(this.context.getString(R.string.pref_dolby_enabled), true)) {
            try {
                // connected was just set to true, so in practice only the null check matters here.
                if (null != processing && connected)
                    processing.setEnabled(false);
            } catch (Exception e) {
                if(errorCallback != null)
                    errorCallback.logException(e);
            }
        }
    }

    @Override
    public final void onDolbyAudioProcessingClientDisconnected() {
        connected = false;
    }

    @Override
    public final void onDolbyAudioProcessingProfileSelected(final DolbyAudioProcessing.PROFILE profile) {
    }

    @Override
    public final void onDolbyAudioProcessingEnabled(final boolean isEnabled) {
    }

}
