package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.koin.core.context.DefaultContextExtKt.stopKoin;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.visualpiano.implementations.pianos.TouchPiano;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @After
    public void tearDown() {
        stopKoin();
    }

    private static PianoPreferences preferences() {
        return KoinJavaComponent.get(PianoPreferences.class);
    }

    /** Opens the settings as the main screen's indicators do: pre-select a tab, then start. */
    private static PianoSettingsActivity open(SettingsTabsFragment.SettingsTab tab) {
        PianoFragmentActivity main = Robolectric.buildActivity(PianoFragmentActivity.class).get();
        SettingsTabsFragment.saveSelectedTab(main, tab);
        PianoSettingsActivity activity = Robolectric.buildActivity(PianoSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static Fragment shownTab(PianoSettingsActivity activity) {
        Fragment tabs = activity.getSupportFragmentManager().getFragments().get(0);
        return tabs.getChildFragmentManager().findFragmentById(R.id.ch);
    }

    @Test
    public void savedTabIsTheOneShownWhenTheSettingsOpen() {
        assertTrue(shownTab(open(SettingsTabsFragment.SettingsTab.Keys)) instanceof LabelSettingsFragment);
        assertTrue(shownTab(open(SettingsTabsFragment.SettingsTab.General)) instanceof GeneralSettingsFragment);
    }

    @Test
    public void keysTabLabelSwitchIsStoredAndReachesTheKeyboard() {
        PianoSettingsActivity activity = open(SettingsTabsFragment.SettingsTab.Keys);
        boolean before = preferences().isShowLabels();

        activity.findViewById(R.id.switch_e).performClick();

        assertEquals(!before, preferences().isShowLabels());
        boolean labels = preferences().isShowLabels() || preferences().isEnableLooping();
        assertEquals(labels ? TouchPiano.KeyType.HighResWithNoteLabels : TouchPiano.KeyType.HighRes,
                obnotix.android.shared.minipiano.PianoSettings.touchPianoType);
    }

    @Test
    public void storedPitchOutsideThePickerFallsBackToStandardPitch() {
        preferences().setConcertPitch(500);
        PianoSettingsActivity activity = open(SettingsTabsFragment.SettingsTab.Keys);

        Fragment keys = shownTab(activity);
        TuningFragment tuning = (TuningFragment) keys.getChildFragmentManager().findFragmentById(R.id.frame_b);
        assertTrue(tuning.summaryView.getText().toString().endsWith(
                activity.getString(R.string.tuning_frequency, 440)));
    }

    @Test
    public void pickersCoverTheirRangesAndSpellTransposedNotesWithFlats() {
        NoteAdapter notes = new NoteAdapter(RuntimeEnvironment.getApplication(), item -> { });
        assertEquals(49, notes.getItemCount());
        assertEquals(-24, notes.getNote(0).getValue());
        assertEquals(24, notes.getNote(48).getValue());
        assertEquals(24, notes.indexOfValue(0));
        assertEquals(-1, notes.indexOfValue(25));
        String oneUp = notes.getNote(25).getLabel().toString();
        assertTrue(oneUp, oneUp.contains("♭") && !oneUp.contains("♯"));

        TuningAdapter pitches = new TuningAdapter(RuntimeEnvironment.getApplication(), item -> { });
        assertEquals(41, pitches.getItemCount());
        assertEquals(420, pitches.getItem(0).getValue());
        assertEquals(460, pitches.getItem(40).getValue());
        assertEquals(-1, pitches.indexOfValue(500));
    }

    @Test
    public void keyboardTabStoresTheTappedTypeAndCloses() {
        preferences().setPianoTypeId("single");
        PianoSettingsActivity activity = open(SettingsTabsFragment.SettingsTab.Keyboard);
        View compose = shownTab(activity).getView();
        assertTrue(compose instanceof ComposeView);

        // the first row is the multi-octave piano
        long now = SystemClock.uptimeMillis();
        compose.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200f, 30f, 0));
        compose.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200f, 30f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals("multi", preferences().getPianoTypeId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void generalTabFullscreenSwitchIsStored() {
        PianoSettingsActivity activity = open(SettingsTabsFragment.SettingsTab.General);
        boolean before = GeneralSettingsFragment.isFullscreenEnabled(activity);

        activity.findViewById(R.id.general_switch_five).performClick();

        assertEquals(!before, GeneralSettingsFragment.isFullscreenEnabled(activity));
    }
}
