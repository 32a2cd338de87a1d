/*
 * Handles rating for apps installed from the Samsung Galaxy Store. isApplicable compares the app's
 * installer package name. run registers a new RatingReceiver for the store's response action, then
 * broadcasts the review-authority request to the store package. The answer arrives later in the
 * receiver, while run returns Unit at once.
 */
package obnotix.android.shared.minipiano.ratings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.content.pm.PackageManager;

import kotlin.Unit;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import obnotix.android.shared.di.Reporter;

public final class StoreInstallerRatingManager implements KoinComponent, RatingManager {
    @Override
    public final Object run(Activity activity) {
        Context context = activity;
        // Asks the Galaxy Store whether this app may be reviewed; RatingReceiver gets the answer
        // and opens the review page.
        RatingReceiver receiver = new RatingReceiver();
        // The receiver needs the activity to start the review page and to unregister itself, so
        // these fields are set before it can receive anything.
        receiver.activity = activity;
        receiver.manager = this;
        IntentFilter filter = new IntentFilter("com.sec.android.app.samsungapps.RESPONSE_INAPP_REVIEW_AUTHORITY");
        // From API 33, a receiver registered at runtime must declare whether it is exported;
        // exporting lets the store's separate package deliver its reply.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // The request is sent only after registration, so the reply cannot arrive before a
        // receiver is listening.
        Intent request = new Intent("com.sec.android.app.samsungapps.REQUEST_INAPP_REVIEW_AUTHORITY");
        request.setPackage("com.sec.android.app.samsungapps");
        request.putExtra("callerPackage", context.getPackageName());
        context.sendBroadcast(request);
        return Unit.INSTANCE;
    }

    @Override
    public final boolean isApplicable(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            final String installer = packageManager.getInstallerPackageName(context.getPackageName());
            // A null installer name, such as for sideloaded installs, yields false. Lookup
            // exceptions are reported and also yield false.
            return "com.sec.android.app.samsungapps".equals(installer);
        }
        catch (Exception e) {
            Reporter.logThrowable(e);
            return false;
        }
    }

    @Override
    public final Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
