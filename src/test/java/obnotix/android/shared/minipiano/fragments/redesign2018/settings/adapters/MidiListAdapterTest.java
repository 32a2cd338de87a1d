/*
 * Robolectric tests for the recordings list. Each test installs a temporary folder as the picked
 * folder with TestFolderProvider and writes a MIDI take into it with ExportTarget.
 * RecordingsActivity then lists that folder through MidiListAdapter, which fills in each row's
 * length after reading the file in the background. The tests check the row text and the tap menu,
 * a row rebound to an unreadable file, and that the ExportsExecutor thread ends with the screen.
 * Koin is stopped after each test.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.koin.core.context.DefaultContextExtKt.stopKoin;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import midi.engine.android.lib.core.recording.ExportTarget;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.RecordingsActivity;
import obnotix.android.shared.minipiano.helper.recording.TestFolderProvider;
import obnotix.android.shared.saf.DocumentFile;

@RunWith(RobolectricTestRunner.class)
public class MidiListAdapterTest {

    /**
     * Creates a new folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void tearDown() {
        stopKoin();
    }

    /** A picked folder holding "1 - Take.mid", a violin take of 2:05. */
    private File folderWithATake() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = temp.newFolder("picked");
        TestFolderProvider.install(context, folder);
        ExportTarget take = new ExportTarget(context, 40, 0);
        take.begin();
        take.initTrack();
        take.noteOn(0, 60, 1f, true);
        // The note runs to 125000 ms, that is 125 s or 2:05, which is the length the row must
        // show.
        take.setTime(125000L);
        take.noteOff(0, 60);
        // The name the row's footer must show.
        take.writeTo(new FileOutputStream(new File(folder, "1 - Take.mid")));
        return folder;
    }

    @Test
    public void recordingRowShowsLengthAndInstrumentsAndATapOpensItsMenu() throws Exception {
        folderWithATake();

        RecordingsActivity activity = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.redesign_2018_settings_recordings_local_recyclerview);
        View row = null;
        // Waits at most 50 rounds of 100 ms, laying the list out by hand at 480 by 800 each time
        // so that new items become child views, until the first row's length is filled in.
        for (int i = 0; i < 50 && (row == null || ((TextView) row.findViewById(R.id.item_title)).length() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            row = list.getChildCount() > 0 ? list.getChildAt(0) : null;
        }

        assertEquals("1 - Take.mid", ((TextView) row.findViewById(R.id.item_footer)).getText().toString());
        assertEquals("2:05", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        // The subtitle names the take's instruments, violin first.
        assertEquals("Violin, Acoustic Grand Piano", ((TextView) row.findViewById(R.id.item_subtitle)).getText().toString());

        row.performClick();
        // A tap on the row shows a popup menu, found through the application shadow.
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        RecyclerView items = menu.getContentView().findViewById(R.id.itemList);
        assertTrue(items.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aRowBoundToAnUnreadableFileShowsNoLengthOfTheRowBefore() throws Exception {
        File folder = folderWithATake();
        try (FileOutputStream broken = new FileOutputStream(new File(folder, "2 - Broken.mid"))) {
            // The file begins with the standard MIDI header tag but is not a valid file.
            broken.write("MThd damaged".getBytes());
        }

        RecordingsActivity activity = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.redesign_2018_settings_recordings_local_recyclerview);
        MidiListAdapter adapter = (MidiListAdapter) list.getAdapter();
        // One holder is bound again at different positions, the way a recycled row is reused.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        TextView length = row.itemView.findViewById(R.id.item_title);
        // Binds again until the length shows, because it is computed in the background.
        for (int i = 0; i < 50 && length.length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            adapter.onBindViewHolder(row, names(adapter).indexOf("1 - Take.mid"));
        }
        assertEquals("2:05", length.getText().toString());

        adapter.onBindViewHolder(row, names(adapter).indexOf("2 - Broken.mid"));
        // Binding the unreadable file clears the title and does not leave the 2:05 from before.
        assertEquals("", length.getText().toString());
    }

    @Test
    public void theExportListsWorkerEndsWithTheScreen() throws Exception {
        // Taken before the screen starts, so only new ExportsExecutor threads are counted.
        Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<RecordingsActivity> screen = Robolectric.buildActivity(RecordingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<Thread> workers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("ExportsExecutor") && !earlier.contains(t)) workers.add(t);
        }
        assertFalse(workers.isEmpty());

        // Destroying the screen must end every worker, each within a 2 s join.
        screen.pause().stop().destroy();
        for (Thread t : workers) {
            t.join(2000);
            assertFalse(t.isAlive());
        }
    }

    /**
     * Names in adapter order, so indexOf gives the position to pass to onBindViewHolder.
     */
    private static List<String> names(MidiListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (DocumentFile f : adapter.getRecordings()) names.add(f.getName());
        return names;
    }
}
