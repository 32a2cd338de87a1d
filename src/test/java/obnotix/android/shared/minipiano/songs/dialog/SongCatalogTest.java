/*
 * Checks the song catalog along two paths: the SongCatalog taken from Koin and filled by
 * loadCatalog, queried per category and by id, and SongCatalogParser applied to an inline JSON
 * string and turned into listing items. Both paths end in SongListingItem lists, which the titles
 * helper flattens to song titles in list order, so every list assertion checks order as well as
 * content. Only the first test uses the loaded catalog. The second builds its own from the string
 * and needs only the Robolectric application as the Context for turning entries into items.
 */
package obnotix.android.shared.minipiano.songs.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import obnotix.android.shared.minipiano.songs.PlayableSong;
import obnotix.android.shared.minipiano.songs.SongCatalogParser;
import obnotix.android.shared.minipiano.songs.dialog.json.SongCategoryName;

@RunWith(RobolectricTestRunner.class)
public class SongCatalogTest {

    private static List<String> titles(List<SongListingItem> items) {
        List<String> result = new ArrayList<>();
        for (SongListingItem item : items) result.add(item.getSong().getSongTitle());
        return result;
    }

    @Test
    public void loadsTheCatalogByCategoryAndFindsSongsById() {
        SongCatalog catalog = KoinJavaComponent.get(SongCatalog.class);
        // The category and id lookups below are made only after this call, so they check the
        // catalog as loadCatalog leaves it.
        catalog.loadCatalog();

        assertEquals(List.of("Minuet in G", "Ode to Joy"), titles(catalog.getSongsByCategory(SongCategoryName.Classical)));
        assertEquals(List.of("Frère Jacques", "Twinkle, Twinkle, Little Star"), titles(catalog.getSongsByCategory(SongCategoryName.Various)));
        assertEquals(List.of("Sakura Sakura"), titles(catalog.getSongsByCategory(SongCategoryName.Japanese)));
        assertEquals(List.of("Jingle Bells"), titles(catalog.getSongsByCategory(SongCategoryName.Christmas)));

        PlayableSong song = catalog.findSong("song_twinkle_twinkle");
        assertEquals("Traditional", song.getComposer());
        assertEquals(1, song.getDifficulty());
        assertEquals("Various", song.getCategory());
        assertEquals(PlayableSong.SourceType.RawResource, song.getType());
        // a song's id is what the list returns and what the catalog finds it by
        assertEquals(song, catalog.findSong(song.getId()));
        // An id that no song has yields null rather than an exception.
        assertNull(catalog.findSong("no_such_song"));
    }

    @Test
    public void dropsSongsWhoseFileOrTitleIsMissing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One category with three entries, plus an "unknown" key that parsing has to tolerate; of
        // the entries, only the first has both a title string and a raw MIDI file.
        String json = "{\"categories\":[{\"id\":\"Classical\",\"unknown\":1,\"songs\":["
                + "{\"id\":\"song_ode_to_joy\",\"composer\":\"Ludwig van Beethoven\",\"difficulty\":2},"
                + "{\"id\":\"no_such_song\",\"composer\":\"traditional\",\"difficulty\":1},"
                // a string exists under this name, but no raw MIDI file
                + "{\"id\":\"recording_label\",\"composer\":\"traditional\",\"difficulty\":1}]}]}";

        // The boolean passed as true is what the shortened composer in the final assertion depends
        // on.
        List<CategoryListingItem> categories = SongCatalogParser.Companion.parse(json).toListingItems(context, true);

        // The category is kept even though two of its three songs are dropped.
        assertEquals(1, categories.size());
        assertEquals(List.of("Ode to Joy"), titles(categories.get(0).getSongs()));
        // only the last name is kept when asked
        assertEquals("Beethoven", categories.get(0).getSongs().get(0).getSong().getComposer());
    }
}
