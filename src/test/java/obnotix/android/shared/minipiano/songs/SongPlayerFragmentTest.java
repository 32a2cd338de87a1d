package obnotix.android.shared.minipiano.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.songs.dialog.TabbedSongListActivity;
import obnotix.android.shared.minipiano.visualisation.MultiOctavePianoCustomFitted;

@RunWith(RobolectricTestRunner.class)
public class SongPlayerFragmentTest {

    private static PianoFragmentActivity open(String songId) {
        PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);
        preferences.setPianoTypeId("songs");
        preferences.setSelectedSongId(songId);
        preferences.setSpeed(100);
        PianoFragmentActivity activity = Robolectric.buildActivity(PianoFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.song_title)).getText().toString();
    }

    @Test
    public void theChosenSongPlaysAndLightsItsKeys() {
        PianoFragmentActivity activity = open("song_ode_to_joy");
        assertEquals("Ode to Joy - Ludwig van Beethoven", title(activity));
        SongRenderer renderer = activity.findViewById(R.id.song_renderer);
        MultiOctavePianoCustomFitted piano = activity.findViewById(R.id.piano);

        activity.findViewById(R.id.song_play).performClick();
        assertTrue(renderer.isPlaying());
        // E4 E4 F4 ...: a beat is 500 ms at the written tempo
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(piano.getKeyAt(0, 64).isPressed());
        assertFalse(piano.getKeyAt(0, 65).isPressed());
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            System.out.println("DBG " + android.os.SystemClock.uptimeMillis() + " e4=" + piano.getKeyAt(0, 64).isPressed() + " f4=" + piano.getKeyAt(0, 65).isPressed() + " playing=" + renderer.isPlaying());
        }
        assertFalse(piano.getKeyAt(0, 64).isPressed());
        assertTrue(piano.getKeyAt(0, 65).isPressed());

        // pressing a key stops the song
        ((SongPlayerFragment) activity.getPianoFragment()).onKeysChanged(0, 60, true);
        assertFalse(renderer.isPlaying());
    }

    @Test
    public void theListButtonOpensThePickerAndLoadsItsChoice() {
        PianoFragmentActivity activity = open(null);
        assertEquals(activity.getString(R.string.no_song_selected), title(activity));

        activity.findViewById(R.id.song_open_list).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabbedSongListActivity.class.getName(), started.getComponent().getClassName());

        Intent result = new Intent().putExtra("selected_song", "song_twinkle_twinkle");
        ((SongPlayerFragment) activity.getPianoFragment()).onActivityResult(100, Activity.RESULT_OK, result);
        assertEquals("Twinkle, Twinkle, Little Star - Traditional", title(activity));
        PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);
        assertEquals("song_twinkle_twinkle", preferences.getSelectedSongId());
    }
}
