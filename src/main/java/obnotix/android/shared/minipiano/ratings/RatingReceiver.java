/*
 * Handles the Galaxy Store's reply to the review-authority request sent by
 * StoreInstallerRatingManager. It records in default shared preferences when the store says the
 * app is already rated, and opens the returned deep link when review is allowed and not yet done.
 * It then unregisters itself, so each registration handles one reply.
 */
package obnotix.android.shared.minipiano.ratings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.Arrays;

/**
 * A runtime receiver that handles the callback to open the Samsung Galaxy Store for app rating
 */
public final class RatingReceiver extends BroadcastReceiver {
    /**
     * Set by StoreInstallerRatingManager before registration. It must be non-null when a reply
     * arrives, since it starts the deep link and unregisters the receiver.
     */
    Activity activity;
    StoreInstallerRatingManager manager;
    /** Default-preferences key set once the store answers that the app is already rated. */
    static final String RATED_KEY = "store_rated";

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean hasAuthority = intent.getBooleanExtra("hasAuthority", false);
        boolean isRegistered = intent.getBooleanExtra("isRegistered", false);
        String deeplinkUri = intent.getStringExtra("deeplinkUri");
        Object[] stringFormatArgs = new Object[]{hasAuthority, isRegistered, deeplinkUri};
        String resultReportMessage = String.format("hasAuth:%b, alreadyRated:%b, deeplink:%s", Arrays.copyOf(stringFormatArgs, stringFormatArgs.length));

        if (isRegistered) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(RATED_KEY, true).apply();
        }

        // For example, hasAuthority true, isRegistered false and a deep link present open the
        // review page. With isRegistered true, only the preference is written.
        if (hasAuthority && !isRegistered && deeplinkUri != null) {
            Intent deeplinkIntent = new Intent();
            deeplinkIntent.setData(Uri.parse(deeplinkUri));
            deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            activity.startActivity(deeplinkIntent);
        }

        // Unregistering through the same activity that registered the receiver ends this one-shot
        // exchange; a second reply would not be delivered.
        activity.unregisterReceiver(this);
    }
}
