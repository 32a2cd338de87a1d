/*
 * Saves a real recording into a temporary picked folder, then shows FileNameDialog for it on a
 * bare activity and types into its field. The dialog receives the saved name under the "filename"
 * argument and prefills the field with it. Each edit is checked against the files already in the
 * folder, and the feedback label shows only while the typed name is taken. Symbols are dropped
 * from the field as they are typed.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import midi.engine.android.lib.core.recording.ExportTarget;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.helper.recording.RecordingManager;
import obnotix.android.shared.minipiano.helper.recording.TestFolderProvider;

@RunWith(RobolectricTestRunner.class)
public class FileNameDialogTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void nameEntryDropsSymbolsAndWarnsOfATakenName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = temp.newFolder("picked");
        TestFolderProvider.install(context, folder);
        // An existing Old.mid makes "Old" a taken name for the checks below; the take is still
        // numbered 1.
        assertTrue(new File(folder, "Old.mid").createNewFile());
        ExportTarget take = new ExportTarget(context, 1001, 1001);
        // start, recordNoteOn and stop give the take one note, so saveRecording has something to
        // write; it returns the name it saved under.
        take.start();
        take.recordNoteOn(0, 60, 0.8f, true);
        take.stop();
        String name = new RecordingManager(context).saveRecording(take);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FileNameDialog dialog = new FileNameDialog();
        Bundle args = new Bundle();
        args.putString("filename", name);
        dialog.setArguments(args);
        // commitNow and the idle that follows create and show the dialog before its views are
        // looked up.
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "dialog").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = shown.findViewById(R.id.feedback_edit_text);
        View label = shown.findViewById(R.id.feedback_label);

        assertEquals("1 - Recording", input.getText().toString());
        // "Old" matches Old.mid, so the taken-name label shows.
        input.setText("Old");
        assertEquals(View.VISIBLE, label.getVisibility());
        // The "?" is refused as it is typed, so appending "er" yields "Older"; no file has that
        // name, so the label hides again.
        input.getText().append("?");
        input.getText().append("er");
        assertEquals("Older", input.getText().toString());
        assertEquals(View.GONE, label.getVisibility());
    }
}
