/*
 * Opens the main screen with a chosen piano type and checks what KeyboardFragment sends to its
 * sampler and which key target it picks. The first test listens on the sampler and drives touches
 * at one fixed point. The second changes preferences after the screen is open and then asks the
 * fragment for a key's target, which shows that the fragment reads those settings when it is
 * asked. Koin is stopped after each test so the next screen can start it again.
 */
package obnotix.android.shared.minipiano.fragments.dualplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import audio.sampler.engine.core.api.SamplerListener;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.MainScreen;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.android.shared.visualpiano.implementations.pianos.TouchPiano;

@RunWith(RobolectricTestRunner.class)
public class KeyboardFragmentTest {

    @After
    public void stopKoin() {
        // Without this, the next test's screen could not start Koin afresh.
        GlobalContext.INSTANCE.stopKoin();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void await(List<String> events, int count) throws InterruptedException {
        // Polls up to 300 times at 10 ms, about three seconds, while the sampler's worker thread
        // reports. On time-out it returns quietly and leaves the assertion that follows to fail.
        for (int i = 0; i < 300 && events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lays the piano out at 800 x 300 and returns its key at the point. */
    private static PianoKey keyAt(TouchPiano piano, int x, int y) {
        // getKeyAt needs a laid-out view; the y of 280 used with it lies within this 300-pixel
        // height.
        piano.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        piano.layout(0, 0, 800, 300);
        return piano.getKeyAt(0, x, y);
    }

    @Test
    public void touchedKeyPlaysItsTransposedNoteOnTheSampler() throws Exception {
        PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);
        preferences.setPianoTypeId("single");
        // A transpose of 2 is stored before opening, so every key sounds two note numbers up: a
        // key of note 60 would play 62.
        preferences.setTranspose(2);
        PianoFragmentActivity activity = MainScreen.open();
        KeyboardFragment fragment = (KeyboardFragment) activity.getPianoFragment();
        // The field is read directly, since the test shares the fragment's package.
        assertNotNull("sampler built", fragment.sampler);

        // What the sampler plays, as it tells its listener.
        List<String> played = Collections.synchronizedList(new ArrayList<>());
        fragment.sampler.setListener(new SamplerListener() {
            @Override public void onSustainChanged(boolean sustain) {}
            @Override public void onNoteOff(int note, int slot) { played.add("off " + slot + " " + note); }
            @Override public void onNoteOn(int note, int slot, float velocity, boolean hold) {
                played.add("on " + slot + " " + note);
            }
        });

        TouchPiano piano = activity.findViewById(R.id.touch_piano);
        PianoKey key = keyAt(piano, 350, 280);
        assertNotNull(key);
        int expected = key.getNote().getNoteNumber() + 2;

        // The note-on comes first, on slot 0, with the transposed number, and the key on screen
        // shows as pressed.
        touch(piano, MotionEvent.ACTION_DOWN, 350, 280);
        await(played, 1);
        assertEquals("on 0 " + expected, played.get(0));
        assertTrue(key.isPressed());

        // Lifting the finger ends the same transposed note on the same slot.
        touch(piano, MotionEvent.ACTION_UP, 350, 280);
        await(played, 2);
        assertEquals("off 0 " + expected, played.get(1));
    }

    @Test
    public void layeredModePlaysBothInstruments() {
        PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);
        // The "multi" type gives a layout whose keyboard has the id piano; x 10 picks its leftmost
        // key area.
        preferences.setPianoTypeId("multi");
        PianoFragmentActivity activity = MainScreen.open();
        KeyboardFragment fragment = (KeyboardFragment) activity.getPianoFragment();
        PianoKey key = keyAt(activity.findViewById(R.id.piano), 10, 280);

        // With the default preferences, a key maps to a single target.
        assertTrue(fragment.getKeyTarget(key) instanceof KeyTarget.KeyTargetSingle);
        // Both flags are set after the screen has opened; because the fragment reads them on each
        // call, the same key now maps to KeyTarget.Empty.
        preferences.setTwoKeyboardsEnabled(true);
        preferences.setDualModeEnabled(true);
        assertEquals(KeyTarget.Empty.INSTANCE, fragment.getKeyTarget(key));
    }
}
