/*
 * Builds the About settings screen from a view binding. When isChina() is false, it fills a links
 * section with entries parsed from a raw resource, and it wires the fixed items to actions:
 * opening a web page through a chooser, composing a feedback e-mail or opening a store listing.
 * The Customization object, fetched lazily from Koin, decides which sections are shown and which
 * click handlers are set. The last item shows the installed version and package name. The click
 * handlers are static methods that take the fragment as an argument.
 */
package obnotix.android.shared.minipiano.about;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import lib.common.text.about.entries.AboutEntry;
import lib.common.text.about.entries.AboutEntryParser;
import org.apache.commons.io.IOUtils;
import org.koin.android.ext.android.AndroidKoinScopeExtKt;

import obnotix.android.shared.AnalyticsParams;
import obnotix.android.shared.StoreLinks;
import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.binding.AboutBinding;
import obnotix.android.shared.minipiano.customization.Customization;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.BaseSettingsFragment;
import obnotix.android.shared.minipiano.visualisation.AboutItemView;

public final class AboutFragment extends BaseSettingsFragment {
    public static final int MAX_ITEMS = 8;

    /**
     * Resolved from the fragment's Koin scope on the first getValue call only. SYNCHRONIZED mode
     * makes concurrent first calls share one instance, and every later call in onCreateView and in
     * the handlers reuses it.
     */
    private final Lazy<Customization> appConfig;

    public AboutFragment() {
        super();

        // The fragment serves as the ComponentCallbacks whose Koin scope is used. It is captured
        // here because inside the anonymous Function0, this would refer to the Function0.
        ComponentCallbacks callbacks = this;
        appConfig = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0<Customization>() {
            @Override
            public final Customization invoke() {
                return AndroidKoinScopeExtKt.getKoinScope(callbacks).get(Reflection.getOrCreateKotlinClass(Customization.class), null, null);
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AboutBinding binding = AboutBinding.bind(inflater.inflate(AppResources.Layout.fragment_about, container, false));
        LinearLayout linksLayout = binding.linksSection;

        // When isChina() is true, no entries are loaded and the links and contact sections are
        // hidden. The same flag later skips the licenses and privacy click handlers and hides the
        // support item.
        if (!appConfig.getValue().isChina()) {
            // Entries come from a raw resource parsed for the current locale; the stream is closed
            // either way. An IOException is only printed, and items already added stay on screen.
            try (InputStream markdownStream = requireContext().getResources().openRawResource(AppResources.RawResources.about_entries)) {
                Locale currentLocale = Locale.getDefault();
                // The whole resource is read into one UTF-8 string and handed to the parser in a
                // single call.
                List<AboutEntry> parsedEntries = (new AboutEntryParser(currentLocale)).parse(IOUtils.toString(markdownStream, StandardCharsets.UTF_8));

                // sortedWith returns a new list ordered by AboutItemComparator and leaves
                // parsedEntries untouched. Each entry becomes one AboutItemView, appended to the
                // links section in that order, with only its title and summary set.
                for (AboutEntry aboutItem : (List<AboutEntry>) CollectionsKt.sortedWith((Iterable) parsedEntries, (Comparator) new AboutItemComparator())) {
                    Context context = requireContext();
                    AboutItemView itemView = new AboutItemView(context);
                    itemView.setTitle(aboutItem.getTitle());
                    itemView.setSummary(aboutItem.getSummary());
                    linksLayout.addView(itemView);
                }
            }
            catch (IOException ioEx) {
                ioEx.printStackTrace();
            }
        }
        else {
            linksLayout.setVisibility(View.GONE);
            LinearLayout contactLayout = binding.contactSection;
            contactLayout.setVisibility(View.GONE);
        }

        String rateSummary = getString(AppResources.StringResources.rate_summary);
        // Newlines in the rate summary become spaces so it reads as one line; for example,
        // "Rate\nthe app" becomes "Rate the app".
        binding.rateItem.setSummary(StringsKt.replace(rateSummary, "\n", " ", false));

        // A fixed string is appended, after one space, to whatever summary the layout gave the
        // terms item.
        String termsSummary = binding.termsItem.getSummary() + " http://translations.example/project/sample-apps/invite";
        binding.termsItem.setSummary(termsSummary);
        binding.termsItem.setOnClickListener((v) -> openTranslations(this, v));

        if (!appConfig.getValue().isChina()) {
            binding.licensesItem.setOnClickListener((v) -> openWebsite(this, v));
        }

        binding.privacyItem.setSummary(appConfig.getValue().getFeedbackSummaryText());

        if (!appConfig.getValue().isChina()) {
            binding.privacyItem.setOnClickListener((v) -> sendFeedbackEmail(this, v));
        }

        // Three store items each map to a different handler: rate goes to the keychord listing,
        // support to a listing with no referrer, and share to the pro listing.
        binding.rateItem
            .setOnClickListener((v) -> shareUpgradeLink(this, v));

        binding.supportItem
            .setOnClickListener((v) -> openShareDialog(this, v));

        AboutItemView supportItem = binding.supportItem;

        // The support item keeps its click listener even when hidden, since the listener was set
        // unconditionally just above.
        supportItem.setVisibility(!appConfig.getValue().isChina()
            ? View.VISIBLE
            : View.GONE);

        binding.shareItem
            .setOnClickListener((v) -> openProUpgrade(this, v));

        LinearLayout feedbackLayout = binding.feedbackSection;

        // Shown only in the two listed apps
        feedbackLayout.setVisibility(!requireContext().getPackageName()
            .equals("obnotix.android.minipiano") && !requireContext().getPackageName()
            .equals("obnotix.android.keychord_lite") ? View.GONE : View.VISIBLE);

        PackageInfo packageInfo;
        try {
            packageInfo = requireContext()
                .getPackageManager()
                .getPackageInfo(requireContext().getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            // rethrow throws the NameNotFoundException itself, unchecked, and never returns. The
            // throw keyword only tells the compiler that this branch ends, so packageInfo counts
            // as assigned below.
            throw rethrow(e);
        }

        // The donate item is used to show the build. A versionName of 2.1 with versionCode 21
        // gives the title "2.1 - 21", and the summary is the package name.
        binding.donateItem
            .setTitle(packageInfo.versionName + " - " + packageInfo.versionCode);

        binding.donateItem
            .setSummary(packageInfo.packageName);

        // The binding's scroll view is the fragment's root. inflate was called with attachToRoot
        // false, so the fragment manager attaches it.
        return binding.getScrollView();
    }

    /** Open translations page */
    private static final void openTranslations(
        AboutFragment fragment,
        View view
    ) {
        Context context = fragment.requireContext();

        // An ACTION_VIEW intent on the address from resources is wrapped in a chooser titled
        // open_with. The user therefore picks the handling app each time instead of a saved
        // default.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String crowdInWebsite = context.getString(AppResources.StringResources.translations_url);

        intent.setData(Uri.parse(crowdInWebsite));
        fragment.startActivity(Intent.createChooser(intent, fragment.getString(AppResources.StringResources.open_with)));
    }

    /**
     * Bound to the licenses item only when isChina() is false. It opens one fixed site through the
     * same kind of chooser as openTranslations.
     */
    private static final void openWebsite(AboutFragment fragment, View view) {
        String websiteUrl = "http://www.product.example";
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(websiteUrl));
        fragment.startActivity(Intent.createChooser(intent, fragment.getString(AppResources.StringResources.open_with)));
    }

    /* Sends feedback e-mail */
    private static final void sendFeedbackEmail(AboutFragment fragment, View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        // The message/rfc822 type narrows the chooser to apps that handle e-mail messages.
        intent.setType("message/rfc822");

        // EXTRA_EMAIL takes a String array; the single recipient comes from Customization.
        intent.putExtra(
            Intent.EXTRA_EMAIL,
            new String[] { fragment.appConfig.getValue().getFeedbackEmailAddress() }
        );

        // The subject is the localized email_subject with " Android" appended.
        intent.putExtra(
            Intent.EXTRA_SUBJECT,
            fragment.getString(AppResources.StringResources.email_subject) + " Android"
        );

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(Intent.createChooser(intent, fragment.getString(AppResources.StringResources.send_email)));
    }

    /** Opens the store listing of the keychord app. */
    private static final void shareUpgradeLink(AboutFragment fragment, View view) {
        StoreLinks.openStoreListing(
            (Activity) fragment.getActivity(),
            "n/a",
            StoreLinks.appendReferrer(
                "obnotix.android.keychord",
                AnalyticsParams.AppVariant.MiniPianoLite,
                AnalyticsParams.PromoAction.UpgradeToPaid,
                AnalyticsParams.EntryPoint.MenuItem,
                "RemoveAds"
            )
        );
    }

    /** Opens the store listing without a referrer. */
    private static final void openShareDialog(AboutFragment fragment, View view) {
        StoreLinks.openStoreListing((Activity) fragment.getActivity(), "n/a", null);
    }

    /** Opens the store listing of the pro app. */
    private static final void openProUpgrade(
        AboutFragment fragment,
        View view
    ) {
        StoreLinks.openStoreListing(
            (Activity) fragment.getActivity(),
            "n/a",
            StoreLinks.appendReferrer(
                "obnotix.android.minipiano_pro",
                AnalyticsParams.AppVariant.MiniPianoLite,
                AnalyticsParams.PromoAction.UpgradeToPaid,
                AnalyticsParams.EntryPoint.MenuItem,
                "RemoveAds"
            )
        );
    }

    @NonNull
    @Override
    public String getTitle() {
        // The title is a fixed English literal rather than a string resource, so it is not
        // translated.
        return "About";
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final Companion Companion = new Companion((byte) 0);

    public static final class Companion {
        private Companion() {}

        public Companion(byte marker) {
            this();
        }
    }
}
