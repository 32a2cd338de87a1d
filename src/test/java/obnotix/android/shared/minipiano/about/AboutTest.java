/*
 * Tests the About screen and the parser for its entries. The first test brings the app up through
 * the splash, saves General as the settings tab, opens settings, clicks the tab's last row and
 * builds AboutActivity from the intent that click started. A fake browser is registered so that
 * web links resolve, and click reads where each row leads. The second test feeds AboutEntryParser
 * one text with several locale sections and checks which section is chosen and how the entries are
 * ordered and joined. tearDown returns the shared device manager to its earlier value and stops
 * Koin.
 */
package obnotix.android.shared.minipiano.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.collections.CollectionsKt;
import lib.common.text.about.entries.AboutEntry;
import lib.common.text.about.entries.AboutEntryParser;
import obnotix.android.shared.minipiano.MiniPianoApp;
import obnotix.android.shared.minipiano.PianoSettings;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.SplashScreenActivity;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;
import obnotix.android.shared.minipiano.visualisation.AboutItemView;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.PianoSettingsActivity;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.SettingsTabsFragment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Read when the test object is built, so that tearDown can tell a manager made by this test
     * from an earlier one.
     */
    private final obnotix.android.shared.minipiano.midi.devices.DeviceManager previousConfig = PianoSettings.deviceManager;

    @After
    public void tearDown() {
        // Stops only a manager that this test's splash created.
        if (PianoSettings.deviceManager != null && PianoSettings.deviceManager != previousConfig) {
            PianoSettings.deviceManager.stopAll();
        }
        // the app-wide device manager of earlier tests stays for the tests that come after
        PianoSettings.deviceManager = previousConfig;
        // Stops Koin so that the next test's application can start it again.
        org.koin.core.context.DefaultContextExtKt.stopKoin();
    }

    private static void idle() {
        // Runs main-looper work due within the next 100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Clicks a row and returns what it started, unwrapping a chooser. */
    private static Intent click(AboutActivity about, int id) {
        about.findViewById(id).performClick();
        // getNextStartedActivity removes the intent, so each click is read once.
        Intent started = shadowOf(about).getNextStartedActivity();
        // A chooser carries the real intent in EXTRA_INTENT, and that inner intent is the one
        // returned.
        return Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    /** Runs the splash, as every start does (it sets up the sound engine the General tab asks about). */
    private static void startApp() throws Exception {
        // The static initialized flag is cleared by reflection so the splash runs its set-up again
        // in this test.
        Field initialized = MiniPianoApp.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Polls up to 200 times with 100 ms of looper time and 50 ms of real sleep; peek leaves
        // the intent in place.
        for (int i = 0; i < 200 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void aboutOpensFromTheGeneralTabAndEachRowDoesWhatItSays() throws Exception {
        startApp();
        // Built without setup, only to give saveSelectedTab a context.
        PianoFragmentActivity main = Robolectric.buildActivity(PianoFragmentActivity.class).get();
        // Saved before settings are built, so they open on the General tab.
        SettingsTabsFragment.saveSelectedTab(main, SettingsTabsFragment.SettingsTab.General);
        PianoSettingsActivity settings = Robolectric.buildActivity(PianoSettingsActivity.class).setup().get();
        idle();
        // The tab's last row is the one that starts AboutActivity.
        settings.findViewById(R.id.setting_last).performClick();
        Intent aboutIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        // a web browser, and no store app
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(about.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        // Only http VIEW intents resolve to the fake browser, and no store app is registered, so
        // store rows must take their web fallback.
        shadowOf(about.getPackageManager()).addIntentFilterForActivity(browser, web);
        idle();

        // the about entries follow the two link rows, in their numbered order
        ViewGroup links = about.findViewById(R.id.links_section);
        List<String> titles = new ArrayList<>();
        // Starts at 2 to skip the two link rows at the top of the section.
        for (int i = 2; i < links.getChildCount(); i++) {
            titles.add(((AboutItemView) links.getChildAt(i)).getTitle().toString());
        }
        assertEquals(List.of("Piano sounds", "MIDI keyboards", "Songs"), titles);

        // The terms row opens the translations URL in a VIEW intent.
        Intent translations = click(about, R.id.terms_item);
        assertEquals(Intent.ACTION_VIEW, translations.getAction());
        assertEquals(about.getString(R.string.translations_url), translations.getDataString());
        assertEquals("http://www.product.example", click(about, R.id.licenses_item).getDataString());
        // The privacy row sends a mail of type message/rfc822 with one recipient.
        Intent mail = click(about, R.id.privacy_item);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        // the store rows fall back to the web listing
        assertTrue(click(about, R.id.rate_item).getDataString().contains("id=obnotix.android.keychord&"));
        assertTrue(click(about, R.id.share_item).getDataString().contains("id=obnotix.android.minipiano_pro&"));
        assertTrue(click(about, R.id.support_item).getDataString().contains("search?q="));
        // The donate row shows the version: its summary is the package name and its title ends in
        // " - " and a number, such as "1.2 - 42".
        AboutItemView version = about.findViewById(R.id.donate_item);
        assertEquals(about.getPackageName(), version.getSummary().toString());
        assertTrue(version.getTitle().toString().matches(".+ - \\d+"));
    }

    @Test
    public void entriesComeFromTheLocaleSectionInNumberOrder() {
        // A line starting "# " opens a locale section, "## N. Title" opens an entry, and the lines
        // after it are its text.
        String text = "# en\n## 2. Second\nb\n## 1. First\na\nmore a\n## 10. Tenth\nc\n# de\n## 1. Erste\nx\n# pt-br\n## 1. Primeira\ny\n";

        // French has no section and gets the English entries; sorting is by number, so 10 comes
        // after 2, where text order would put "10" first.
        List<AboutEntry> english = CollectionsKt.sortedWith(new AboutEntryParser(Locale.FRENCH).parse(text), new AboutItemComparator());
        assertEquals(List.of("First", "Second", "Tenth"), CollectionsKt.map(english, AboutEntry::getTitle));
        // An entry's lines are joined with one space: "a" and "more a" give "a more a".
        assertEquals("a more a", english.get(0).getSummary());

        // Germany's locale takes the "de" section.
        assertEquals("Erste", new AboutEntryParser(Locale.GERMANY).parse(text).get(0).getTitle());
        // The pt-BR locale takes the "pt-br" section, so language and region are both matched.
        assertEquals("Primeira", new AboutEntryParser(new Locale("pt", "BR")).parse(text).get(0).getTitle());
    }
}
