/*
 * Static UI helpers for note names, the system-bar mode of a window, and styled short toasts.
 * getNoteName first indexes a bundled string array and consults an addon loader only for indexes
 * outside that array. showToast drops the message when there is no context, or when the activity
 * is finishing or destroyed. Otherwise it builds the toast on the application context and tints
 * the toast's background and text when a view is available.
 */
package obnotix.android.shared.minipiano.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import app.addon.AddonLoader;
import app.addon.SampleAddon;
import me.drakeet.support.toast.ToastCompat;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.GeneralSettingsFragment;

public final class UiHelper {
    /**
     * Created on the first out-of-range lookup with that call's context, then reused by every
     * later call.
     */
    static AddonLoader noteLookup;

    public static String getNoteName(Context context, int index) {
        String[] stringArray = context.getResources().getStringArray(R.array.a);
        if (index >= 0 && index < stringArray.length) {
            return stringArray[index];
        }
        if (noteLookup == null) {
            noteLookup = new AddonLoader(context);
        }
        for (SampleAddon sampleAddon : noteLookup.getAddons()) {
            if (sampleAddon.getAddonIndex() == index) {
                return sampleAddon.getName();
            }
        }
        // Returned when neither the array nor any addon's index matches.
        return "UNKNOWN";
    }

    public static void setImmersive(Window window, boolean force) {
        if (window != null) {
            // 5382: hide navigation and status bars with immersive sticky layout flags.
            if (force || GeneralSettingsFragment.isFullscreenEnabled(window.getContext())) {
                window.getDecorView().setSystemUiVisibility(5382);
            } else {
                // A value of 0 clears every system UI flag, which leaves the status and navigation
                // bars visible.
                window.getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    public static void showToast(Context context, String message) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // Using the application context keeps the toast from depending on an activity that may be
        // torn down.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            return;
        }
        Toast toast = ToastCompat.makeText(applicationContext, message, Toast.LENGTH_SHORT);
        View view = toast.getView();
        // Styling is applied only when the toast exposes a view with a background. Otherwise the
        // toast shows with its default look.
        if (view != null && view.getBackground() != null) {
            view.getBackground().setColorFilter(applicationContext.getResources().getColor(R.color.a), PorterDuff.Mode.SRC_IN);
            TextView textView = view.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setTextColor(applicationContext.getResources().getColor(R.color.d));
            }
        }
        toast.show();
    }
}
