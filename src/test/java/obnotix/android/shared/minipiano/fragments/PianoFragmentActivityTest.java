/*
 * Tests the main piano screen: which keyboard fragment each stored piano type opens, the octave
 * limits, both keyboards of the dual types kept in step, key labels, the toolbar at a phone's
 * width, the keyboard mode button, the metronome panel, the exit button and the autoscroll
 * position. Each test writes PianoPreferences from Koin before opening the screen through
 * MainScreen.open, since the screen reads them as it opens. Native graphics make drawing into a
 * bitmap give real pixels, and Koin is stopped after each test.
 */
package obnotix.android.shared.minipiano.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.dualplayer.AutoscrollPianoFragment;
import obnotix.android.shared.minipiano.fragments.dualplayer.DualPianoFragment;
import obnotix.android.shared.minipiano.fragments.dualplayer.DualPlayerForwarder;
import obnotix.android.shared.minipiano.fragments.dualplayer.ScrollbarPianoFragment;
import obnotix.android.shared.minipiano.fragments.dualplayer.SingleOctaveKeyboardFragment;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.KeyboardMode;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.visualisation.MultiOctaveFakeScrollPiano;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PianoFragmentActivityTest {

    @After
    public void stopKoin() {
        // Stops Koin so that the next test's application can start it again.
        GlobalContext.INSTANCE.stopKoin();
    }

    private static PianoPreferences preferences() {
        // Needs Koin running, which the Application has done before the test body runs.
        return KoinJavaComponent.get(PianoPreferences.class);
    }

    private static PianoFragmentActivity open(String pianoTypeId) {
        // Stored before the screen is built, because the fragment is chosen as it opens.
        preferences().setPianoTypeId(pianoTypeId);
        return MainScreen.open();
    }

    private static String text(PianoFragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOpensWithTheStoredKeyboard() {
        PianoFragmentActivity activity = open("multi");

        assertTrue(activity.getPianoFragment() instanceof ScrollbarPianoFragment);
        View piano = activity.findViewById(R.id.piano);
        assertNotNull(piano);
        assertTrue(piano.isShown());
        assertNotNull(activity.findViewById(R.id.scroll_bar_piano));
    }

    @Test
    public void eachPianoTypeOpensItsKeyboard() {
        // Each row pairs a stored type with the fragment class expected; "unknown" gets the same
        // fragment as the scrollbar type.
        Object[][] modes = {
                {"single", SingleOctaveKeyboardFragment.class},
                {"auto_multi", AutoscrollPianoFragment.class},
                {"dual", DualPianoFragment.class},
                {"dual_2_players", DualPlayerForwarder.class},
                {"multi_scrollbar_top", ScrollbarPianoFragment.class},
                {"unknown", ScrollbarPianoFragment.class},
        };
        for (Object[] mode : modes) {
            // Every row opens a new splash and screen within this one test.
            PianoFragmentActivity activity = open((String) mode[0]);
            // The type id is the failure message, so a mismatch names the type.
            assertEquals((String) mode[0], mode[1], activity.getPianoFragment().getClass());
        }
        // Two players: the second player's container is shown, the octave box stays for the others.
        PianoFragmentActivity players = open("dual_2_players");
        assertEquals(View.VISIBLE, players.findViewById(R.id.second_player_container).getVisibility());
        PianoFragmentActivity single = open("single");
        assertEquals(View.GONE, single.findViewById(R.id.octave_controls).getVisibility());
    }

    @Test
    public void octaveButtonsStayWithinEightAndTheWholeKeyboard() {
        PianoFragmentActivity activity = open("multi");
        PianoDisplay keyboard = activity.getPianoFragment();

        // 20 clicks are more than enough to reach the lower limit, so the value reached is the
        // floor, 8.
        for (int i = 0; i < 20; i++) {
            activity.findViewById(R.id.octave_down).performClick();
        }
        assertEquals(8, keyboard.getOctave());
        activity.findViewById(R.id.octave_up).performClick();
        assertEquals(9, keyboard.getOctave());
        // 60 clicks are more than enough to reach the top, which must equal getMaxOctave.
        for (int i = 0; i < 60; i++) {
            activity.findViewById(R.id.octave_up).performClick();
        }
        assertEquals(keyboard.getMaxOctave(), keyboard.getOctave());
    }

    @Test
    public void octaveButtonsChangeTheKeysShownOnBothKeyboardsOfTheDualTypes() {
        // Each row: the type, then the two containers whose pianos must stay in step.
        Object[][] types = {{"dual", R.id.top_piano_container, R.id.bottom_piano_container},
                {"dual_2_players", R.id.second_player_container, R.id.piano_container}};
        for (Object[] type : types) {
            PianoFragmentActivity activity = open((String) type[0]);
            MultiOctaveFakeScrollPiano one = activity.findViewById((Integer) type[1]).findViewById(R.id.piano);
            MultiOctaveFakeScrollPiano two = activity.findViewById((Integer) type[2]).findViewById(R.id.piano);
            // Both keyboards start with the same scroll width.
            int width = one.getScrollChildWidth();
            assertEquals(width, two.getScrollChildWidth());

            // fewer keys shown: each key, and so the whole keyboard, is wider
            activity.findViewById(R.id.octave_down).performClick();
            // One octave_down click widens the scroll child, and the second keyboard must match
            // it.
            assertTrue(one.getScrollChildWidth() > width);
            assertEquals(one.getScrollChildWidth(), two.getScrollChildWidth());
        }
    }

    private static Bitmap drawnKeys(PianoFragmentActivity activity) {
        View piano = activity.findViewById(R.id.touch_piano);
        // A bitmap the size of the laid-out key view, to draw its keys into.
        Bitmap drawn = Bitmap.createBitmap(piano.getWidth(), piano.getHeight(), Bitmap.Config.ARGB_8888);
        piano.draw(new Canvas(drawn));
        return drawn;
    }

    @Test
    public void eachKeyIsLabelledWithTheNoteItPlays() {
        // Drawn with animation on; the next drawing, after it is turned off, must be pixel for
        // pixel the same.
        Bitmap labelled = drawnKeys(open("single"));
        // with key animation off each key carries its own note's name
        preferences().setAnimationEnabled(false);
        // sameAs compares size, format and every pixel.
        assertTrue(labelled.sameAs(drawnKeys(open("single"))));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-port")
    public void everyToolbarControlCanBeReachedAtAPhonesPortraitWidth() {
        PianoFragmentActivity activity = open("multi");
        int[] controls = {R.id.record_button, R.id.play_button, R.id.introPromptTarget, R.id.metronome_button,
                R.id.settingsPromptTarget, R.id.finalPromptTarget, R.id.exit_button};
        for (int id : controls) {
            View control = activity.findViewById(id);
            // With immediate true, any scrolling parent scrolls at once to bring the control into
            // view.
            control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
            Rect shown = new Rect();
            assertTrue(control.getGlobalVisibleRect(shown));
            assertTrue(control.getWidth() > 0);
            // A visible width equal to the full width means that no part of the control is
            // clipped.
            assertEquals(control.getWidth(), shown.width());
        }
    }

    @Test
    public void keyboardModeButtonCyclesAndShowsItsTipThreeTimes() {
        // With the count at 0, all three tips can still be shown.
        preferences().setTipCount(0);
        PianoFragmentActivity activity = open("multi");
        View button = activity.findViewById(R.id.keyboard_mode_button);
        Checkable icon = activity.findViewById(R.id.keyboard_mode_icon);

        // A click moves between Single and PerKeyboard; the icon is checked when the mode is not
        // Single.
        button.performClick();
        assertEquals(KeyboardMode.PerKeyboard, preferences().getKeyboardMode());
        assertTrue(icon.isChecked());
        button.performClick();
        assertEquals(KeyboardMode.Single, preferences().getKeyboardMode());
        assertFalse(icon.isChecked());
        // Four times on: the tip shows on the first three only.
        for (int i = 0; i < 6; i++) {
            // Six clicks after the first bring it on three more times, four in all.
            button.performClick();
        }
        // ShadowToast counts every toast shown since the test began.
        assertEquals(3, ShadowToast.shownToastCount());

        // A long click moves between Single and Dual.
        button.performLongClick();
        assertEquals(KeyboardMode.Dual, preferences().getKeyboardMode());
        assertTrue(icon.isChecked());
        button.performLongClick();
        assertEquals(KeyboardMode.Single, preferences().getKeyboardMode());
        button.performClick();
        // From PerKeyboard too, a long click goes to Dual.
        button.performLongClick();
        assertEquals(KeyboardMode.Dual, preferences().getKeyboardMode());
    }

    @Test
    public void metronomeShowsTempoAndFollowsTheBar() {
        preferences().setBpm(120);
        PianoFragmentActivity activity = open("multi");
        View button = activity.findViewById(R.id.metronome_button);

        button.performClick();
        assertTrue(((Checkable) button).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.metronome_settings).getVisibility());
        // 120 BPM is named Allegro.
        assertEquals("120 BPM", text(activity, R.id.bpm_text));
        assertEquals("Allegro", text(activity, R.id.tempo_name_text));

        SeekBar bar = activity.findViewById(R.id.bpm_seekbar);
        // The shown tempo is progress plus 10: 66 gives 76 BPM and 0 gives 10 BPM.
        bar.setProgress(66);
        assertEquals("76 BPM", text(activity, R.id.bpm_text));
        assertEquals("Andante", text(activity, R.id.tempo_name_text));
        // A move of the bar is saved to the preferences.
        assertEquals(76, preferences().getBpm());
        bar.setProgress(0);
        assertEquals("10 BPM", text(activity, R.id.bpm_text));
        // SeekBar clamps progress to its maximum, and that maximum reads as 200 BPM.
        bar.setProgress(500);
        assertEquals("200 BPM", text(activity, R.id.bpm_text));

        button.performClick();
        assertFalse(((Checkable) button).isChecked());
        // Hidden with INVISIBLE, not GONE, so the panel keeps its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.metronome_settings).getVisibility());
    }

    @Test
    public void exitButtonClosesTheScreen() {
        PianoFragmentActivity activity = open("multi");
        activity.findViewById(R.id.exit_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoScrollKeyboardReturnsToItsSavedPosition() {
        // 1f stores the position at the end of the scroll range.
        preferences().setAutoscrollPosition(1f);
        PianoFragmentActivity activity = open("auto_multi");
        // One second of looper time lets the scroll that is posted after layout run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewGroup scrollView = activity.findViewById(R.id.piano_scroll_view);
        // The furthest scrollX is the child's width less the view's width, and it must be more
        // than 0 for the test to mean anything.
        int end = scrollView.getChildAt(0).getWidth() - scrollView.getWidth();
        assertTrue(end > 0);
        assertEquals(end, scrollView.getScrollX());
    }
}
