/*
 * Checks when the rating prompt on the settings screen appears and what each answer does, by
 * running the app's one-time set-up against a faked package manager and then building the settings
 * activity. startApp must come first: it can install the store package, backdates the app's
 * install time, resets two once-per-process fields by reflection and runs the bootstrapper.
 * openInstrumentTab then builds a fresh settings activity that reads that state, and answer clicks
 * a prompt child and then runs the main looper. The feedback test captures the posted body on a
 * local HttpServer, and tearDown stops that server, restores the app-wide device manager and stops
 * Koin.
 */
package obnotix.android.shared.minipiano.ratings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.github.stkent.amplify.tracking.Amplify;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.MiniPianoApp;
import obnotix.android.shared.minipiano.PianoSettings;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.PianoSettingsActivity;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.SettingsTabsFragment;

/** The feedback prompt on the Instrument tab, its rules, and where each answer leads. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    /**
     * Read once per test instance, because JUnit creates one per test, so tearDown restores
     * exactly what this test found.
     */
    private final obnotix.android.shared.minipiano.midi.devices.DeviceManager previousConfig = PianoSettings.deviceManager;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the feedback test and null in the others, hence the null check in tearDown.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            // A delay of 0 stops the server at once without waiting for open exchanges, which
            // frees the fixed port for the next test.
            server.stop(0);
        }
        // the app-wide device manager of earlier tests stays for the tests that come after
        PianoSettings.deviceManager = previousConfig;
        org.koin.core.context.DefaultContextExtKt.stopKoin();
    }

    /** The app's one-time set-up (run by the splash), once the store and install age are as given. */
    private void startApp(boolean playStore, int installedDaysAgo) throws Exception {
        if (playStore) {
            installPlayStore();
        }
        setInstallAge(installedDaysAgo);
        // Both initialise once per process; each test has a new Application.
        staticField(MiniPianoApp.class, "initialized").set(null, false);
        staticField(Amplify.class, "sharedInstance").set(null, null);
        MiniPianoApp.Bootstrapper.initialize(app);
    }

    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        // Installing this package is what makes a store present; the second test shows the prompt
        // stays hidden without it.
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    private void setInstallAge(int days) {
        // Edits the shadow's own record, so later package manager queries see the new times; for 4
        // days, both times move back 4 × 86,400,000 = 345,600,000 ms.
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        own.firstInstallTime = own.lastUpdateTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
    }

    private static Field staticField(Class<?> cls, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, private ones included,
        // and setAccessible lets set() write them.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void idle() {
        // Unlike a plain idle, this also moves the looper clock on by 100 ms, so tasks posted with
        // a short delay run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static PianoSettingsActivity openInstrumentTab() {
        // Built without setup, only as a context for saving the tab choice; the choice must be
        // saved before the settings activity below is built, so that activity opens on the
        // Instrument tab.
        PianoFragmentActivity main = Robolectric.buildActivity(PianoFragmentActivity.class).get();
        SettingsTabsFragment.saveSelectedTab(main, SettingsTabsFragment.SettingsTab.Instrument);
        // setup() takes the activity through create, start and resume, so its views exist before
        // promptShown reads them.
        PianoSettingsActivity activity = Robolectric.buildActivity(PianoSettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static boolean promptShown(PianoSettingsActivity activity) {
        return activity.findViewById(R.id.feedback_prompt).getVisibility() == View.VISIBLE;
    }

    /** The prompt's buttons: 1 = yes, 2 = no. */
    private static void answer(PianoSettingsActivity activity, int button) {
        ((ViewGroup) activity.findViewById(R.id.feedback_prompt)).getChildAt(button).performClick();
        // Ensures whatever the click left on the main looper has run before the caller looks at
        // the screen.
        idle();
    }

    @Test
    public void criticalFeedbackIsPostedAsJsonToTheConfiguredEndpoint() throws Exception {
        BlockingQueue<String> posted = new LinkedBlockingQueue<>();
        // Listens on loopback only, on the fixed port the test expects the app's feedback endpoint
        // to use; a backlog of 0 lets the system choose its default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        server.createContext("/feedback", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // The handler runs on the server's own thread, so the body is handed over through
                // the blocking queue that the test thread polls with a timeout.
                posted.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A response length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // A store is present and the install is 10 days old, past the cooldown, so the prompt
        // shows.
        startApp(true, 10);
        PianoSettingsActivity activity = openInstrumentTab();
        assertTrue(promptShown(activity));

        // Answering no and then yes is the path that opens the critical-feedback dialog tagged
        // feedbackDialog.
        answer(activity, 2);
        answer(activity, 1);
        FeedbackDialogFragment dialog = (FeedbackDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("feedbackDialog");
        assertNotNull(dialog);
        View view = dialog.requireView();
        EditText message = view.findViewById(AppResources.Id.feedbackMessage);
        View submit = view.findViewById(AppResources.Id.submit);

        message.setText("   ");
        // A message of only spaces is expected to send nothing, and 300 ms of silence on the queue
        // stands for that.
        submit.performClick();
        assertNull("blank message is not sent", posted.poll(300, TimeUnit.MILLISECONDS));

        message.setText(" Louder bass, please ");
        // Surrounding spaces are trimmed from the posted message; no email was entered, so it is
        // sent empty; and the type is negative because the first answer was no.
        submit.performClick();
        JSONObject json = new JSONObject(posted.poll(10, TimeUnit.SECONDS));
        assertEquals("negative", json.getString("feedback_type"));
        assertEquals("Louder bass, please", json.getString("message"));
        assertEquals("", json.getString("email"));
        assertEquals(app.getPackageName(), json.getString("package"));
        assertTrue(json.has("version_code"));

        // The dialog is not gone the moment the body arrives, so the loop alternates real 20 ms
        // sleeps with looper runs and gives up after 100 rounds, about 2 s of sleeping.
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag("feedbackDialog") != null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("feedbackDialog"));
        assertEquals(app.getString(AppResources.StringResources.thanksMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promptWaitsForAStoreAndTheCooldownAndRatingHappensOnce() throws Exception {
        // startApp runs only once here, yet the later store install and install-age changes are
        // still picked up by each new settings activity.
        startApp(false, 10);
        assertTrue("no store", !promptShown(openInstrumentTab()));

        installPlayStore();
        // With a store present but an install only 2 days old, the prompt stays hidden.
        setInstallAge(2);
        assertTrue("within the 3-day cooldown", !promptShown(openInstrumentTab()));

        // At 4 days old the prompt shows, and answering yes twice starts the store page for this
        // package.
        setInstallAge(4);
        PianoSettingsActivity activity = openInstrumentTab();
        assertTrue(promptShown(activity));
        answer(activity, 1);
        answer(activity, 1);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // After that rating path, a new settings activity no longer shows the prompt.
        assertTrue("rated once", !promptShown(openInstrumentTab()));
    }

    @Test
    public void galaxyStoreReviewFlowOpensTheReviewPageOrRemembersTheRating() throws Exception {
        startApp(true, 10);
        // Marks this app as installed by another store's package, which is what lets
        // StoreRatingChecker find a manager for it.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.sec.android.app.samsungapps");
        PianoSettingsActivity activity = openInstrumentTab();
        assertTrue(promptShown(activity));
        StoreRatingChecker checker = new StoreRatingChecker(activity);
        assertTrue(checker.hasApplicableManager());

        // The request goes out as a broadcast; the test takes the last one recorded and then plays
        // the store's reply by broadcasting the response action itself.
        checker.runApplicableManager();
        Intent request = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.sec.android.app.samsungapps.REQUEST_INAPP_REVIEW_AUTHORITY", request.getAction());
        assertEquals(app.getPackageName(), request.getStringExtra("callerPackage"));
        app.sendBroadcast(new Intent("com.sec.android.app.samsungapps.RESPONSE_INAPP_REVIEW_AUTHORITY")
                .putExtra("hasAuthority", true).putExtra("deeplinkUri", "samsungapps://AppRating/x"));
        // The reply reaches receivers only when the main looper runs; with authority and a deep
        // link, the activity is expected to open that link.
        idle();
        assertEquals("samsungapps://AppRating/x", shadowOf(activity).getNextStartedActivity().getDataString());

        checker.runApplicableManager();
        // In the second round the reply has no authority but says the app is already registered;
        // the checker counts that as rated, and the prompt stays hidden afterwards.
        app.sendBroadcast(new Intent("com.sec.android.app.samsungapps.RESPONSE_INAPP_REVIEW_AUTHORITY")
                .putExtra("hasAuthority", false).putExtra("isRegistered", true));
        idle();
        assertTrue(checker.hasRated());
        assertTrue("rated in the store", !promptShown(openInstrumentTab()));
    }
}
