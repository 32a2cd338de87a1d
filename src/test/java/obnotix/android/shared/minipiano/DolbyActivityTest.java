/*
 * Tests the process-wide Dolby session that DolbyActivity keeps across the main screen's
 * lifecycle. Each test sets isAmazon, opens the screen through MainScreen.open, then reads private
 * state with ReflectionHelpers: the static processor, its connected and suspended flags, and the
 * enabled flag of its processing session. stop and start call the lifecycle callbacks in Android's
 * order and drain the main looper so that posted work lands before the assertions. restore puts
 * every static back, so that no test sees the processor, count or singleton of an earlier one.
 */
package obnotix.android.shared.minipiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import obnotix.android.shared.minipiano.fragments.MainScreen;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;

/** DolbyActivity is instrumented so a test can make this device an Amazon one. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "obnotix.android.shared.minipiano.DolbyActivity")
public class DolbyActivityTest {

    /**
     * Read when the test object is built, before any test changes it, so restore can put back the
     * device's own value.
     */
    private final boolean amazon = DolbyActivity.isAmazon;

    @After
    public void restore() {
        // Stops Koin so that the next test's application can start it again.
        GlobalContext.INSTANCE.stopKoin();
        ReflectionHelpers.setStaticField(DolbyActivity.class, "isAmazon", amazon);
        ReflectionHelpers.setStaticField(DolbyActivity.class, "processor", null);
        // The count of active activities goes back to 0, since the static outlives each test's
        // activities.
        ReflectionHelpers.setStaticField(DolbyActivity.class, "activeCount", 0);
        // Drops the DolbyProcessor singleton so that the next test builds a new one.
        ReflectionHelpers.setStaticField(DolbyProcessor.class, "instance", null);
    }

    @Test
    public void amazonDeviceSuspendsDolbyInTheBackgroundAndRestartsItOnReturn() {
        // Set before the screen opens, because the session is made as it opens; the third test
        // shows that none is made otherwise.
        ReflectionHelpers.setStaticField(DolbyActivity.class, "isAmazon", true);
        PianoFragmentActivity activity = MainScreen.open();
        DolbyProcessor processor = ReflectionHelpers.getStaticField(DolbyActivity.class, "processor");
        assertTrue(ReflectionHelpers.<Boolean>getField(processor, "connected"));

        stop(activity);
        assertTrue(ReflectionHelpers.<Boolean>getField(processor, "suspended"));
        start(activity);
        assertFalse(ReflectionHelpers.<Boolean>getField(processor, "suspended"));
    }

    @Test
    public void dolbyPreferenceOffKeepsTheSessionSuspended() {
        ReflectionHelpers.setStaticField(DolbyActivity.class, "isAmazon", true);
        // commit writes at once, so the value is stored before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_dolby_enabled), false).commit();
        PianoFragmentActivity activity = MainScreen.open();
        DolbyProcessor processor = ReflectionHelpers.getStaticField(DolbyActivity.class, "processor");
        // The session object sits in the processor's processing field; its enabled flag reflects
        // the preference.
        Object session = ReflectionHelpers.getField(processor, "processing");
        assertFalse(ReflectionHelpers.<Boolean>getField(session, "enabled"));

        stop(activity);
        start(activity);
        // With the preference off, coming back to the foreground must not resume the session.
        assertTrue(ReflectionHelpers.<Boolean>getField(processor, "suspended"));
    }

    @Test
    public void otherDevicesStartNoDolbySession() {
        MainScreen.open();
        assertNull(ReflectionHelpers.getStaticField(DolbyActivity.class, "processor"));
        // Without the flag the count never moves from 0.
        assertEquals(0, (int) ReflectionHelpers.<Integer>getStaticField(DolbyActivity.class, "activeCount"));
    }

    private static void stop(PianoFragmentActivity activity) {
        // Pause comes before stop, as Android calls them; the idle then runs what either posted.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void start(PianoFragmentActivity activity) {
        // Restart, start and resume in Android's order for an activity coming back from stopped.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
