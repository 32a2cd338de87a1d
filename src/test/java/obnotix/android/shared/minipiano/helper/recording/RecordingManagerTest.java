/*
 * Covers saving a recorded take with RecordingManager and renaming it through FileNameDialog, the
 * numbering of new takes from the folder contents, behaviour when no folder is granted, and
 * FolderPermissionActivity's two outcomes. take() builds takes with ExportTarget. Saved files are
 * parsed back with the MIDI library, and notes() compares their note numbers. Folder access comes
 * from TestFolderProvider, installed over a fresh temporary folder in each test that needs it.
 */
package obnotix.android.shared.minipiano.helper.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import com.leff_shadowed.midi.MidiFile;
import com.leff_shadowed.midi.event.MidiEvent;
import com.leff_shadowed.midi.event.NoteOn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import midi.engine.android.lib.core.recording.ExportTarget;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.redesign2018.dialogs.FileNameDialog;
import obnotix.android.shared.minipiano.helper.files.FolderPermissionActivity;
import obnotix.android.shared.saf.DocumentFile;

@RunWith(RobolectricTestRunner.class)
public class RecordingManagerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * TemporaryFolder refuses a second folder with the same name, so this runs at most once per
     * test.
     */
    private File grantFolder() throws IOException {
        File folder = temp.newFolder("picked");
        TestFolderProvider.install(context, folder);
        return folder;
    }

    /**
     * Collects the note numbers of NoteOn events in the first track, in event order; other event
     * types are skipped.
     */
    private static List<Integer> notes(MidiFile file) {
        List<Integer> result = new ArrayList<>();
        for (MidiEvent e : file.getTracks().get(0).getEvents()) {
            if (e instanceof NoteOn) result.add(((NoteOn) e).getNoteValue());
        }
        return result;
    }

    /**
     * Each key is recorded as an immediate note-on followed by a note-off, on channel 0 at
     * velocity 0.8, between start and stop. The take therefore holds the keys in the order given.
     */
    private static ExportTarget take(int... keys) {
        ExportTarget target = new ExportTarget(RuntimeEnvironment.getApplication(), 1001, 1001);
        target.start();
        for (int key : keys) {
            target.recordNoteOn(0, key, 0.8f, true);
            target.recordNoteOff(0, key);
        }
        target.stop();
        return target;
    }

    @Test
    public void aTakeIsSavedUnderTheNameTheUserGives() throws Exception {
        File folder = grantFolder();
        String name = new RecordingManager(context).saveRecording(take(60, 64, 67));
        // In an empty folder the first take is numbered 1.
        assertEquals("1 - Recording.mid", name);

        // A bare host activity, so the dialog fragment can be committed and shown.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FileNameDialog dialog = new FileNameDialog();
        Bundle args = new Bundle();
        // The dialog reads the current file name from the "filename" argument.
        args.putString("filename", name);
        dialog.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "dialog").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shown.findViewById(R.id.feedback_edit_text)).setText("My song");
        // Confirming saves under the typed name with ".mid" added. The listing then holds only "My
        // song.mid", so no copy named "1 - Recording.mid" is left behind.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File saved = new File(folder, "My song.mid");
        assertTrue(saved.exists());
        // Parsing the saved file back shows that the notes 60, 64 and 67 reached it in order.
        assertEquals(List.of(60, 64, 67), notes(new MidiFile(new FileInputStream(saved))));
        assertEquals(List.of("My song.mid"), names(new RecordingManager(context).listRecordings()));
    }

    @Test
    public void savingUnderTheUnchangedNameKeepsTheNotes() throws Exception {
        File folder = grantFolder();
        RecordingManager manager = new RecordingManager(context);
        String name = manager.saveRecording(take(62));
        DocumentFile recording = RecordingManager.getRecordingFile();

        // the take is kept aside until it is saved, so copying it to its own name empties nothing
        DocumentFile target = manager.getRootFile(name);
        org.apache.commons.io.IOUtils.copy(recording.openInputStream(), target.openOutputStream());
        // A single note, 62, shows the copy neither emptied nor duplicated the data.
        assertEquals(List.of(62), notes(new MidiFile(new FileInputStream(new File(folder, name)))));
    }

    @Test
    public void aNewTakeIsNumberedAfterTheHighestNumberInTheFolder() throws Exception {
        File folder = grantFolder();
        // Among recordings in the folder the highest number is 12, so the next take gets 13.
        // Comparing the numbers as text would pick "3" and give 4. The export's 40 and the
        // unnumbered text file do not count.
        for (String n : new String[]{"3 - Recording.mid", "12 - Song.mid", "notes.txt"}) {
            assertTrue(new File(folder, n).createNewFile());
        }
        assertTrue(new File(folder, "exports").mkdir());
        assertTrue(new File(folder, "exports/40 - Old.wav").createNewFile());

        RecordingManager manager = new RecordingManager(context);
        assertEquals("13 - Recording.mid", manager.saveRecording(take(60)));
        // only MIDI files of the folder itself are recordings; the take is not one before it is saved
        assertEquals(List.of("12 - Song.mid", "3 - Recording.mid"), sorted(names(manager.listRecordings())));
        assertEquals(List.of("40 - Old.wav"), names(manager.listExports()));
        // nameExists sees every file in the folder, including non-MIDI ones, but not the name just
        // returned for the take.
        assertTrue(manager.nameExists("notes.txt"));
        assertFalse(manager.nameExists("13 - Recording.mid"));
    }

    @Test
    public void withoutAFolderNothingIsListedOrSaved() {
        // With no grantFolder call, no persisted tree permission exists.
        RecordingManager manager = new RecordingManager(context);
        assertFalse(manager.isStorageAvailable());
        // saveRecording signals failure by returning null, while listRecordings throws an
        // IOException with this message.
        assertEquals(null, manager.saveRecording(take(60)));
        try {
            manager.listRecordings();
            fail();
        } catch (IOException expected) {
            assertEquals("SDCard not Available", expected.getMessage());
        }
    }

    @Test
    public void folderAccessIsGrantedAtOnceOrAskedFor() throws Exception {
        // no folder yet: the user is asked, and "not now" refuses
        Activity asking = Robolectric.buildActivity(FolderPermissionActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the click's posted work before the finishing state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asking.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(asking).getResultCode());

        grantFolder();
        // Once the grant exists, the activity finishes with RESULT_OK during setup and needs no
        // click.
        Activity granted = Robolectric.buildActivity(FolderPermissionActivity.class).setup().get();
        assertTrue(granted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(granted).getResultCode());
    }

    private static List<String> names(List<DocumentFile> files) {
        List<String> result = new ArrayList<>();
        for (DocumentFile f : files) result.add(f.getName());
        return result;
    }

    private static List<String> sorted(List<String> names) {
        // Sorts a copy so the caller's list is left as it is; the listing order itself is never
        // asserted.
        List<String> result = new ArrayList<>(names);
        java.util.Collections.sort(result);
        return result;
    }
}
