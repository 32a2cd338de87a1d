package obnotix.android.shared.minipiano.ratings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import obnotix.android.shared.di.Reporter;

public final class StoreInstallerRatingManager implements KoinComponent, RatingManager {
    @Override
    public final Object run(Activity activity) {
        Context context = activity;
        // Running is not supported here; this always throws a NullPointerException.
        throw null;
    }

    @Override
    public final boolean isApplicable(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            final String installer = packageManager.getInstallerPackageName(context.getPackageName());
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
