/*
 * Drives TabbedSongListActivity under Robolectric through its song list: picking a song, sorting,
 * previewing and recreating the screen. Each test first opens MainScreen and writes the
 * preferences the activity reads: the last-used tab, the sort order and the direction. It then
 * builds the activity and idles the main looper, so that posted work has run. The list helper lays
 * out the RecyclerView at a fixed size, because rows exist as child views only after measure and
 * layout, and titles reads those children's title texts. Koin is stopped after each test, so no
 * Koin-held object such as the preview player carries into the next one.
 */
package obnotix.android.shared.minipiano.songs.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.player.SynthPlayer;
import audio.sampler.engine.core.api.SamplerListener;
import audio.sampler.engine.core.api.playback.Sampler;

import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.MainScreen;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.songs.SongSortOrder;
import obnotix.android.shared.minipiano.songs.dialog.json.SongCategoryName;

@RunWith(RobolectricTestRunner.class)
public class TabbedSongListActivityTest {

    @After
    public void stopKoin() {
        // As an @After method this runs even when the test fails, so a failed test still leaves no
        // Koin context behind.
        GlobalContext.INSTANCE.stopKoin();
    }

    /**
     * Runs every task queued on the paused main looper; without it, clicks, list updates and
     * activity results posted there would not yet have happened when the test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<TabbedSongListActivity> open(SongCategoryName tab, SongSortOrder order, boolean ascending) {
        // The tab is stored by enum ordinal, so reordering SongCategoryName changes which tab a
        // stored value opens; commit writes synchronously, before the activity reads the value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("tabbed_song_list_last_used", tab.ordinal()).commit();
        // the picker is opened from the main screen, which has loaded the catalog and the sampler
        MainScreen.open();
        PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);
        preferences.setSortOrder(order);
        // The ascending flag goes through setLoop, and the direction test below reads the toggled
        // value back with isLoopEnabled.
        preferences.setLoop(ascending);
        // setup runs the whole launch sequence, up to a resumed and visible activity.
        ActivityController<TabbedSongListActivity> controller = Robolectric.buildActivity(TabbedSongListActivity.class).setup();
        idle();
        return controller;
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Exact 1080 by 1920 specs leave room for every row of these short categories, so titles
        // sees the whole list, not a scrolled part of it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> result = new ArrayList<>();
        // Reads only the rows currently laid out as children, in on-screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(((TextView) list.getChildAt(i).findViewById(R.id.item_song_title)).getText().toString());
        }
        return result;
    }

    @Test
    public void pickingASongReturnsItsId() {
        // Ascending by title: Minuet in G comes before Ode to Joy.
        TabbedSongListActivity activity = open(SongCategoryName.Classical, SongSortOrder.Title, true).get();
        RecyclerView list = list(activity);
        assertEquals(List.of("Minuet in G", "Ode to Joy"), titles(list));
        assertEquals("Ludwig van Beethoven",
                ((TextView) list.getChildAt(1).findViewById(R.id.item_song_subtitle)).getText().toString());

        // Child 1 is Ode to Joy; tapping the row itself, not its play button, selects the song.
        list.getChildAt(1).performClick();
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the song's id under "selected_song", not its displayed title.
        assertEquals("song_ode_to_joy", shadowOf(activity).getResultIntent().getStringExtra("selected_song"));
    }

    @Test
    public void theListFollowsTheSortOrderAndDirection() {
        TabbedSongListActivity activity = open(SongCategoryName.Classical, SongSortOrder.Difficulty, true).get();
        // Ode to Joy is the easier one
        assertEquals(List.of("Ode to Joy", "Minuet in G"), titles(list(activity)));

        // One tap reverses the order and stores the new direction, which reads back as false.
        activity.findViewById(R.id.sort_direction_button).performClick();
        idle();
        assertEquals(List.of("Minuet in G", "Ode to Joy"), titles(list(activity)));
        PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);
        assertEquals(false, preferences.isLoopEnabled());
    }

    @Test
    public void aPreviewPlaysUntilTappedAgainOrTheScreenPauses() {
        ActivityController<TabbedSongListActivity> controller = open(SongCategoryName.Various, SongSortOrder.Title, true);
        RecyclerView list = list(controller.get());
        SongPreviewPlayer player = KoinJavaComponent.get(SongPreviewPlayer.class);

        // The play button toggles: a first tap on a row starts its preview, a second tap on the
        // same row stops it and leaves the current song null, and a tap on another row starts that
        // row's song.
        list.getChildAt(0).findViewById(R.id.item_song_play).performClick();
        idle();
        assertEquals("song_frere_jacques", player.getCurrentSong().getValue().getId());

        list.getChildAt(0).findViewById(R.id.item_song_play).performClick();
        idle();
        assertNull(player.getCurrentSong().getValue());

        list.getChildAt(1).findViewById(R.id.item_song_play).performClick();
        idle();
        assertEquals("song_twinkle_twinkle", player.getCurrentSong().getValue().getId());
        // Pausing the screen alone stops a running preview.
        controller.pause();
        idle();
        assertNull(player.getCurrentSong().getValue());
    }

    @Test
    @Config(qualifiers = "in-rID")
    public void inIndonesianTheBasuriTabOpensFirstAndItsSongPreviews() throws Exception {
        // No last-used tab is written here, so the tab shown first is the one the activity chooses
        // for the in-rID locale.
        MainScreen.open();
        TabbedSongListActivity activity = Robolectric.buildActivity(TabbedSongListActivity.class).setup().get();
        idle();
        RecyclerView list = list(activity);
        assertEquals(List.of("Rasa Sayange"), titles(list));
        // dark on the light list
        assertEquals(0xFF212121, ((TextView) list.getChildAt(0).findViewById(R.id.item_song_title)).getCurrentTextColor());

        list.getChildAt(0).findViewById(R.id.item_song_play).performClick();
        idle();
        SongPreviewPlayer player = KoinJavaComponent.get(SongPreviewPlayer.class);
        // getField reads the private fields previewPlayer and synth by name, so renaming either
        // field breaks this test at run time, not at compile time.
        SynthPlayer preview = ReflectionHelpers.getField(player, "previewPlayer");
        Sampler synth = ReflectionHelpers.getField(preview, "synth");
        // Synchronized because the sampler may call the listener from its own thread while the
        // test thread polls the list.
        List<Integer> played = Collections.synchronizedList(new ArrayList<>());
        // Set after the tap, so only notes played from here on are recorded; if the only such note
        // came earlier, the loop would wait for its full time.
        synth.setListener(new SamplerListener() {
            @Override public void onSustainChanged(boolean sustain) {}
            @Override public void onNoteOff(int note, int slot) {}
            @Override public void onNoteOn(int note, int slot, float velocity, boolean hold) { played.add(note); }
        });
        // Polls in 100 ms steps for at most 30 steps, about 3 seconds, and leaves as soon as a
        // first note arrives.
        for (int i = 0; i < 30 && played.isEmpty(); i++) Thread.sleep(100);
        // Stopped before the assertion, so the preview doesn't keep playing if the assertion
        // fails.
        player.stopPreview();
        // Asks only that note 67 was among those played, not that it came first or alone.
        assertTrue(played.contains(67));
    }

    @Test
    public void theScreenRecreatedFromItsSavedStateHoldsOneSongList() {
        ActivityController<TabbedSongListActivity> controller = open(SongCategoryName.Classical, SongSortOrder.Title, true);
        // recreate destroys the activity and builds a new one from its saved instance state;
        // during this, the fragment manager restores the fragments it held.
        controller.recreate();
        idle();
        // Exactly one fragment means the new activity did not add a second fragment next to the
        // restored one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
