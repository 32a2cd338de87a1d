/*
 * Checks how RecordingManager handles files in a folder granted through TestFolderProvider:
 * renaming and deleting recordings, creating export files by extension, and refusing an unknown
 * format. The last test renames a file in a plain directory through FileStorage, with no provider,
 * and checks that the same DocumentFile object reports the new name.
 */
package obnotix.android.shared.minipiano.helper.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import obnotix.android.shared.saf.DocumentFile;
import obnotix.android.shared.saf.FileStorage;

@RunWith(RobolectricTestRunner.class)
public class RecordingFilesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void recordingsAreRenamedAndDeletedInTheirOwnFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = temp.newFolder("picked");
        // Installs the provider over this folder with a persisted grant before RecordingManager is
        // built, so the manager sees it as the picked folder.
        TestFolderProvider.install(context, folder);
        assertTrue(new File(folder, "1 - Recording.mid").createNewFile());
        assertTrue(new File(folder, "exports").mkdir());
        // A recording and an export share the base name, so deletion has to choose between the
        // folder and "exports" by extension.
        assertTrue(new File(folder, "exports/1 - Recording.wav").createNewFile());
        RecordingManager manager = new RecordingManager(context);

        DocumentFile recording = manager.listRecordings().get(0);
        recording.rename("Tune.mid");
        assertTrue(new File(folder, "Tune.mid").exists());
        assertFalse(new File(folder, "1 - Recording.mid").exists());

        // ".mid" names are recordings in the folder, other names exports
        assertTrue(manager.deleteRecording("1 - Recording.wav"));
        // The ".wav" name was resolved under "exports", and that is the file that disappeared.
        assertFalse(new File(folder, "exports/1 - Recording.wav").exists());
        assertTrue(manager.deleteRecording("Tune.mid"));
        assertEquals(0, manager.listRecordings().size());
        // Deleting a name that is already gone returns false rather than throwing.
        assertFalse(manager.deleteRecording("Tune.mid"));
    }

    @Test
    public void anExportGetsItsFileByFormatAndAnUnknownFormatIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = temp.newFolder("picked");
        TestFolderProvider.install(context, folder);
        RecordingManager manager = new RecordingManager(context);

        for (String name : new String[]{"a.mp3", "a.aac", "a.wav"}) {
            DocumentFile export = manager.getExportFile(name);
            // Opening and closing the stream leaves an empty file under "exports" for each known
            // extension.
            export.openOutputStream().close();
        }
        assertEquals(3, manager.listExports().size());
        assertTrue(new File(folder, "exports/a.mp3").exists());
        try {
            manager.getExportFile("a.ogg");
            org.junit.Assert.fail();
        } catch (IllegalArgumentException expected) {
            // The message carries the refused extension verbatim.
            assertEquals("Mimetype unknown for .ogg", expected.getMessage());
        }
    }

    @Test
    public void aPlainFileRenamedIsFoundUnderItsNewName() throws Exception {
        File folder = temp.newFolder("MiniPiano");
        assertTrue(new File(folder, "1 - Recording.mid").createNewFile());
        // FileStorage lists the directory itself, with no documents provider involved.
        DocumentFile recording = new FileStorage(folder).listFiles().get(0);

        recording.rename("Tune.mid");
        // The renamed object reports its new name and existence without being listed again.
        assertEquals("Tune.mid", recording.getName());
        assertTrue(recording.exists());
    }
}
