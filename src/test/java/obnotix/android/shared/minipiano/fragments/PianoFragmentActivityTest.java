package obnotix.android.shared.minipiano.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class PianoFragmentActivityTest {

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    private static PianoPreferences preferences() {
        return KoinJavaComponent.get(PianoPreferences.class);
    }

    private static PianoFragmentActivity open(String pianoTypeId) {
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
        Object[][] modes = {
                {"single", SingleOctaveKeyboardFragment.class},
                {"auto_multi", AutoscrollPianoFragment.class},
                {"dual", DualPianoFragment.class},
                {"dual_2_players", DualPlayerForwarder.class},
                {"multi_scrollbar_top", ScrollbarPianoFragment.class},
                {"unknown", ScrollbarPianoFragment.class},
        };
        for (Object[] mode : modes) {
            PianoFragmentActivity activity = open((String) mode[0]);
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

        for (int i = 0; i < 20; i++) {
            activity.findViewById(R.id.octave_down).performClick();
        }
        assertEquals(8, keyboard.getOctave());
        activity.findViewById(R.id.octave_up).performClick();
        assertEquals(9, keyboard.getOctave());
        for (int i = 0; i < 60; i++) {
            activity.findViewById(R.id.octave_up).performClick();
        }
        assertEquals(keyboard.getMaxOctave(), keyboard.getOctave());
    }

    @Test
    public void keyboardModeButtonCyclesAndShowsItsTipThreeTimes() {
        preferences().setTipCount(0);
        PianoFragmentActivity activity = open("multi");
        View button = activity.findViewById(R.id.keyboard_mode_button);
        Checkable icon = activity.findViewById(R.id.keyboard_mode_icon);

        button.performClick();
        assertEquals(KeyboardMode.PerKeyboard, preferences().getKeyboardMode());
        assertTrue(icon.isChecked());
        button.performClick();
        assertEquals(KeyboardMode.Single, preferences().getKeyboardMode());
        assertFalse(icon.isChecked());
        // Four times on: the tip shows on the first three only.
        for (int i = 0; i < 6; i++) {
            button.performClick();
        }
        assertEquals(3, ShadowToast.shownToastCount());

        button.performLongClick();
        assertEquals(KeyboardMode.Dual, preferences().getKeyboardMode());
        assertTrue(icon.isChecked());
        button.performLongClick();
        assertEquals(KeyboardMode.Single, preferences().getKeyboardMode());
        button.performClick();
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
        assertEquals("120 BPM", text(activity, R.id.bpm_text));
        assertEquals("Allegro", text(activity, R.id.tempo_name_text));

        SeekBar bar = activity.findViewById(R.id.bpm_seekbar);
        bar.setProgress(66);
        assertEquals("76 BPM", text(activity, R.id.bpm_text));
        assertEquals("Andante", text(activity, R.id.tempo_name_text));
        assertEquals(76, preferences().getBpm());
        bar.setProgress(0);
        assertEquals("10 BPM", text(activity, R.id.bpm_text));
        bar.setProgress(500);
        assertEquals("200 BPM", text(activity, R.id.bpm_text));

        button.performClick();
        assertFalse(((Checkable) button).isChecked());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.metronome_settings).getVisibility());
    }

    @Test
    public void tapTempoSetsTheBarTextAndStoredTempo() throws Exception {
        PianoFragmentActivity activity = open("multi");
        activity.findViewById(R.id.metronome_button).performClick();
        View tap = activity.findViewById(R.id.tap_tempo_button);

        tap.performClick();
        Thread.sleep(400);
        tap.performClick();

        int bpm = preferences().getBpm();
        assertTrue("tapped " + bpm, bpm > 120 && bpm <= 150);
        assertEquals(bpm - 10, ((SeekBar) activity.findViewById(R.id.bpm_seekbar)).getProgress());
        assertEquals(bpm + " BPM", text(activity, R.id.bpm_text));
    }

    private static int prompts(PianoFragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getClass().getSimpleName().equals("PromptView")) count++;
        }
        return count;
    }

    @Test
    public void tourShowsOnTheFirstStartOnlyAndFromTheHelpButton() {
        assertEquals(1, prompts(open("multi")));
        PianoFragmentActivity again = open("multi");
        assertEquals(0, prompts(again));

        again.findViewById(R.id.finalPromptTarget).performClick();
        assertEquals(1, prompts(again));
    }

    @Test
    public void exitButtonClosesTheScreen() {
        PianoFragmentActivity activity = open("multi");
        activity.findViewById(R.id.exit_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoScrollKeyboardReturnsToItsSavedPosition() {
        preferences().setAutoscrollPosition(1f);
        PianoFragmentActivity activity = open("auto_multi");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewGroup scrollView = activity.findViewById(R.id.piano_scroll_view);
        int end = scrollView.getChildAt(0).getWidth() - scrollView.getWidth();
        assertTrue(end > 0);
        assertEquals(end, scrollView.getScrollX());
    }
}
