/*
 * Shows the default locale's language and country, both named in English, as one line of text on a
 * splash screen when the activity is created.
 */
package obnotix.android.shared.minipiano.about;

import android.content.ComponentCallbacks;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.MiniPianoActivity;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.splash.SplashScreen;

public final class LocaleDisplayActivity extends MiniPianoActivity {
    public static final int MAX_ITEMS = 8;

    private final Lazy preferences;

    public LocaleDisplayActivity() {
        super();

        ComponentCallbacks callbacks = this;
        // PianoPreferences is resolved from the activity's Koin scope on the first getValue call
        // only, with SYNCHRONIZED locking.
        preferences = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0<PianoPreferences>() {
            @Override
            public final PianoPreferences invoke() {
                return AndroidKoinScopeExtKt.getKoinScope(callbacks).get(Reflection.getOrCreateKotlinClass(PianoPreferences.class), null, null);
            }
        });
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.Layout.activity_locale_display);

        // For a default locale of fr_CA this gives "French" and "Canada". A language-only locale
        // such as fr yields an empty country name, which the loop below drops.
        Iterable<?> displayNames = (Iterable<?>) CollectionsKt.listOf(new String[] { Locale.getDefault().getDisplayLanguage(Locale.ENGLISH), Locale.getDefault().getDisplayCountry(Locale.ENGLISH) });
        List<Object> nonBlankNames = new ArrayList<>();
        for (Object displayName : displayNames) {
            // Skip names that are empty after trimming
            if (StringsKt.trim((CharSequence) displayName).toString().length() > 0) {
                nonBlankNames.add(displayName);
            }
        }

        // Names are joined with " - " and no prefix or suffix, and limit -1 means nothing is cut
        // off. The result is "French - Canada", or just "French" when the country was dropped.
        String langDisplayName = CollectionsKt.joinToString((Iterable<?>) nonBlankNames, " - ", "", "", -1, "...", null);
        (new SplashScreen(this)).showText(langDisplayName);
    }
}
