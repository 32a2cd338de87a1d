package obnotix.android.shared;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URLEncoder;

public final class StoreLinks {

    public static void openStoreListing(Activity activity, String appStore, String appId) {
        // appStore must not be null. A name containing "amazon" in any letter case selects
        // StoreKind.Amazon, and any other name selects StoreKind.Other.
        int storeKind = appStore.toLowerCase().contains("amazon") ? StoreKind.Amazon : StoreKind.Other;
        String searchQuery = "pub:Obnotix";
        String googlePrefix = "http://play.google.com/store/";

        // The store kind only decides which of the first two links is tried first. The web link is
        // the last fallback in both branches; if it is not resolvable either, nothing opens and no
        // error is shown.
        if (storeKind == StoreKind.Amazon) {

            boolean found = startIfResolvable(activity, buildAmazonUrl(activity, appId));
            if (!found) {
                found = startIfResolvable(activity, appId != null ? "market://details?id=" + appId : "market://search?q=" + searchQuery);
            }
            if (!found) {
                startIfResolvable(activity, appId != null ? googlePrefix + "apps/details?id=" + appId : googlePrefix + "search?q=" + searchQuery);
            }

        } else {

            boolean found = startIfResolvable(activity, appId != null ? "market://details?id=" + appId : "market://search?q=" + searchQuery);
            if (!found) {
                found = startIfResolvable(activity, buildAmazonUrl(activity, appId));
            }
            if (!found) {
                startIfResolvable(activity, appId != null ? googlePrefix + "apps/details?id=" + appId : googlePrefix + "search?q=" + searchQuery);
            }
        }
    }

    /**
     * Returns whether any activity handles ACTION_VIEW on the URL, and starts the chooser only
     * then, so an unhandled link is skipped without an error dialog.
     */
    private static boolean startIfResolvable(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        PackageManager pm = activity.getPackageManager();
        // MATCH_DEFAULT_ONLY matches what startActivity can reach, since implicit starts require
        // CATEGORY_DEFAULT.
        int matchCount = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size();
        boolean resolvable = matchCount > 0;

        if (resolvable) {
            ActivityLauncher.launchChooser(activity, intent);
        }
        return resolvable;
    }

    private static String buildAmazonUrl(Activity activity, String appId) {

        String appPackage = activity.getPackageName();
        String amazonUrl = "amzn://apps/android?p=";
        String url = appId != null ? amazonUrl + appId : amazonUrl + appPackage + "&showAll=1";
        return url;
    }

    /**
     * url must already carry a query, since the referrer is joined with &. The four utm values are
     * formatted and then URL-encoded as one string, so their & and = travel inside a single
     * parameter. For example, names S, M, C and campaign 7 give
     * &referrer=utm_source%3DS%26utm_medium%3DM%26utm_content%3DC%26utm_campaign%3D7.
     */
    public static String appendReferrer(String url, AnalyticsParams.AppVariant source, AnalyticsParams.PromoAction medium, AnalyticsParams.EntryPoint content, String campaignId) {
        String parameters = "utm_source=%s&utm_medium=%s&utm_content=%s&utm_campaign=%s";
        String referrer =  URLEncoder.encode(String.format(parameters, source.name(), medium.name(), content.name(), campaignId));
        return url + "&referrer=" + referrer;
    }

    /**
     * Int constants for the two store kinds; values returns a copy so callers cannot change the
     * shared array.
     */
    public final static class StoreKind {
        public static final int Amazon = 1;
        public static final int Other = 2;
        private static final int[] VALUES = new int[]{ Amazon, Other };
        protected StoreKind() { }

        public static int[] values() {
            return VALUES.clone();
        }
    }
}
