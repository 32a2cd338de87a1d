/*
 * Opens the main screen in song mode with a chosen song and speed, then checks the title, which
 * piano keys light while the song plays, and the round trip through the song list. open writes the
 * Koin-provided PianoPreferences and the tour flag before MainScreen.open, so the screen finds
 * them when it is created. The tests then move the main looper clock by set amounts and read key
 * states. Koin is stopped after each test so the next one can start its own.
 */
package obnotix.android.shared.minipiano.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.MainScreen;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.songs.dialog.TabbedSongListActivity;
import obnotix.android.shared.minipiano.visualisation.MultiOctavePianoCustomFitted;

@RunWith(RobolectricTestRunner.class)
public class SongPlayerFragmentTest {

    @After
    public void stopKoin() {
        // Koin refuses to start while a global context is still running, so leaving it running
        // would break the next test's start-up.
        GlobalContext.INSTANCE.stopKoin();
    }

    private static PianoFragmentActivity open(String songId, int speed) {
        PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);
        // "songs" selects the song player, which the first test relies on when it casts
        // getPianoFragment to SongPlayerFragment.
        preferences.setPianoTypeId("songs");
        preferences.setSelectedSongId(songId);
        preferences.setSpeed(speed);
        // the tour has been seen (its endless prompt animation would run the clock on)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_key_tour_shown", true).commit();
        return MainScreen.open();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.song_title)).getText().toString();
    }

    @Test
    public void theChosenSongPlaysAndLightsItsKeys() {
        // Speed 100 is the middle of the slider, which is the written tempo at rate 1.0.
        PianoFragmentActivity activity = open("song_ode_to_joy", 100);
        assertEquals("Ode to Joy - Ludwig van Beethoven", title(activity));
        SongRenderer renderer = activity.findViewById(R.id.song_renderer);
        MultiOctavePianoCustomFitted piano = activity.findViewById(R.id.piano);

        activity.findViewById(R.id.song_play).performClick();
        assertTrue(renderer.isPlaying());
        // the first note, E4, sounds for most of a beat (500 ms at the written tempo)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // 64 is E4 in MIDI numbering; 200 ms in, it is held and the next key, 65, is not.
        assertTrue(piano.getKeyAt(0, 64).isPressed());
        assertFalse(piano.getKeyAt(0, 65).isPressed());

        // pressing a key stops the song
        ((SongPlayerFragment) activity.getPianoFragment()).onKeysChanged(0, 60, true);
        assertFalse(renderer.isPlaying());
        assertFalse(piano.getKeyAt(0, 64).isPressed());
    }

    @Test
    public void theListButtonOpensThePickerAndPlaysItsChoiceAtTheChosenSpeed() {
        // the fastest speed, 1.5 times the written tempo
        PianoFragmentActivity activity = open(null, 200);
        assertEquals(activity.getString(R.string.no_song_selected), title(activity));

        activity.findViewById(R.id.song_open_list).performClick();
        // The list button starts the picker activity, and the test answers for it with a result
        // that carries the chosen id.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabbedSongListActivity.class.getName(), started.getComponent().getClassName());

        Intent result = new Intent().putExtra("selected_song", "song_ode_to_joy");
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        // The choice is shown at once and saved as the selected song.
        assertEquals("Ode to Joy - Ludwig van Beethoven", title(activity));
        PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);
        assertEquals("song_ode_to_joy", preferences.getSelectedSongId());
        // E E F G, a beat (500 ms) each: 800 ms in, the song is at 1200 ms, on the F
        MultiOctavePianoCustomFitted piano = activity.findViewById(R.id.piano);
        // Play is never pressed in this test, so picking a song is expected to start playback on
        // its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(piano.getKeyAt(0, 65).isPressed());
        assertFalse(piano.getKeyAt(0, 64).isPressed());
    }
}
