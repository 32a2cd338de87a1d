/*
 * Starts an intent through the system app chooser. When starting fails, it reports the exception
 * and shows an error dialog instead.
 */
package obnotix.android.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import obnotix.android.shared.di.Reporter;

public final class ActivityLauncher {

    public static void launchChooser(Activity activity, Intent intent, int... flags) {

        // A null title leaves the chooser with its default title while the user picks among
        // matching apps.
        intent = Intent.createChooser(intent, (String) null);

        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any exception from starting is reported first. It is then shown as a dialog whose
            // message adds a fixed hint about searching the app market, and Close only dismisses
            // it.
            Reporter.logThrowable(e);
            (new AlertDialog.Builder(activity)).setTitle(R.string.market_not_found_title).setMessage(activity.getString(R.string.market_not_found_message) + "\n\nFeel free to search for 'Obnotix', 'Fretter' and 'KeyChord' on your provider's app market.").setNegativeButton(R.string.close, (dialog, which) -> dialog.dismiss()).create().show();
        }

    }
}
