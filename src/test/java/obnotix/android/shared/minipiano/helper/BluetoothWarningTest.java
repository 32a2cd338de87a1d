/*
 * Checks that the main screen shows a latency warning when audio goes to Bluetooth headphones, and
 * that this happens only on the first start. Setup turns A2DP routing on in the shadowed
 * AudioManager. The warning comes from a monitor running off the main thread, so the tests
 * alternate looper time with real sleeps until ShadowDialog reports a dialog. Koin is stopped
 * after each test so the next MainScreen.open starts from an empty global context.
 */
package obnotix.android.shared.minipiano.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.MainScreen;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class BluetoothWarningTest {

    @Before
    public void bluetoothHeadphones() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setBluetoothA2dpOn(true);
    }

    @After
    public void stopKoin() {
        // Clears the global Koin context so the next test's start does not find one already
        // running.
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void bluetoothAudioShowsTheLatencyWarning() {
        PianoFragmentActivity activity = MainScreen.open();

        Dialog warning = awaitDialog();
        TextView message = warning.findViewById(android.R.id.message);
        // The dialog's standard message view must hold exactly the warning text resource.
        assertEquals(activity.getString(R.string.bluetooth_warning_message), message.getText().toString());
    }

    @Test
    public void warningIsShownOnlyOnce() {
        MainScreen.open();
        Dialog warning = awaitDialog();
        warning.dismiss();

        // The next start resumes a new screen with a new monitor, and the warning stays away.
        MainScreen.open();
        // Gives the second screen's monitor about 1.5 s (ten rounds of 100 ms looper time plus 50
        // ms real sleep) to show a dialog. The latest dialog still being the dismissed one proves
        // that no new one appeared.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        assertSame(warning, ShadowDialog.getLatestDialog());
    }

    /** The monitor runs off the main thread and hands the dialog to it. */
    private static Dialog awaitDialog() {
        // Up to 50 rounds, about 5 s of looper time and 2.5 s of real time, stopping as soon as
        // any dialog exists. assertNotNull then fails the test if the wait runs out.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of silently shortening the wait.
            throw new AssertionError(e);
        }
    }
}
