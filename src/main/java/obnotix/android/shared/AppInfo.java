/*
 * Static helper; the label comes from the package manager as a CharSequence and is turned into a
 * String.
 */
package obnotix.android.shared;

import android.app.Activity;

/**
 * Facts about the running app.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * The application label from the manifest.
     */
    public static String getAppName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }
}
