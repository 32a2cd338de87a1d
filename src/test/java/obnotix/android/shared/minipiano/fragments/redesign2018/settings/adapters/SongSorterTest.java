/*
 * Checks that SongSorter.sortSongs orders song files by title without regard to case, or by
 * modification time, and that its boolean flag flips the direction. Each test makes real files in
 * the app cache through file(), and names() reduces the results to plain name lists for
 * comparison.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.adapters;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obnotix.android.shared.minipiano.fragments.redesign2018.settings.SortOrder;
import obnotix.android.shared.saf.DocumentFile;
import obnotix.android.shared.saf.PathFile;

@RunWith(RobolectricTestRunner.class)
public class SongSorterTest {

    /**
     * createNewFile returns false instead of throwing when the file is already there, so a name
     * used twice is reused and only its timestamp is set again; the timestamp is what the Newest
     * order reads.
     */
    private static DocumentFile file(String name, long modified) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        f.createNewFile();
        f.setLastModified(modified);
        return new PathFile(f.getAbsolutePath());
    }

    private static List<String> names(List<DocumentFile> files) {
        List<String> names = new ArrayList<>();
        for (DocumentFile f : files) names.add(f.getName());
        return names;
    }

    @Test
    public void titleOrderIgnoresCaseAndDescendingReversesIt() throws Exception {
        List<DocumentFile> files = Arrays.asList(file("b.mid", 1000L), file("C.mid", 2000L), file("a.mid", 3000L));

        // With true the title order is ascending, and "C.mid" lands after "b.mid" even though a
        // case-sensitive comparison would put the uppercase name first.
        assertEquals(Arrays.asList("a.mid", "b.mid", "C.mid"), names(SongSorter.sortSongs(files, SortOrder.Title, true)));
        assertEquals(Arrays.asList("C.mid", "b.mid", "a.mid"), names(SongSorter.sortSongs(files, SortOrder.Title, false)));
        // the caller's list keeps its order
        assertEquals(Arrays.asList("b.mid", "C.mid", "a.mid"), names(files));
    }

    @Test
    public void newestOrderPutsTheLatestRecordingFirstByDefault() throws Exception {
        List<DocumentFile> files = Arrays.asList(file("old.mid", 1000L), file("new.mid", 3000L), file("mid.mid", 2000L));

        // For Newest, false gives the latest first: times 3000, 2000, 1000 give new, mid, old, and
        // true reverses them.
        assertEquals(Arrays.asList("new.mid", "mid.mid", "old.mid"), names(SongSorter.sortSongs(files, SortOrder.Newest, false)));
        assertEquals(Arrays.asList("old.mid", "mid.mid", "new.mid"), names(SongSorter.sortSongs(files, SortOrder.Newest, true)));
    }
}
