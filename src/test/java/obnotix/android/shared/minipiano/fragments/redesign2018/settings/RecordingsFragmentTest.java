/*
 * Opens the recordings screen from the main screen, with a temporary folder holding one recording.
 * Each test then works one entry of a row's popup menu and checks the files and what the screen
 * shows. Every test must call open() first, since open() sets folder. Lists fill in the
 * background, so rows() and idle() sleep and drain the main looper until the rows carry labels.
 * choose() then taps a row and clicks a menu entry by its label. Dialogs are reached as the latest
 * one shown, refusals arrive as toasts, and the exports page is the view pager's second page.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import midi.engine.android.lib.core.recording.ExportTarget;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.MainScreen;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;
import obnotix.android.shared.minipiano.helper.recording.TestFolderProvider;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;

/** The recordings screen's row menu: export, rename, delete and share. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsFragmentTest {

    /**
     * A fresh folder per test, so each test starts with only the recording open() writes.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Set by open() and read afterwards to check which files exist.
     */
    private File folder;

    @After
    public void stopKoin() {
        // Lets the next test's main screen start Koin afresh.
        GlobalContext.INSTANCE.stopKoin();
    }

    /** A folder with one recording, and the recordings screen opened from the main screen. */
    private RecordingsActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        folder = temp.newFolder("picked");
        TestFolderProvider.install(context, folder);
        // Writes "1 - Take.mid" straight into the picked folder: note 60 from time 0 until setTime
        // moves the take to 2000.
        ExportTarget take = new ExportTarget(context, 1001, 1001);
        take.begin();
        take.initTrack();
        take.noteOn(0, 60, 1f, true);
        take.setTime(2000);
        take.noteOff(0, 60);
        take.writeTo(new FileOutputStream(new File(folder, "1 - Take.mid")));
        // the help was seen before
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("recording_list_help", true).commit();

        PianoFragmentActivity main = MainScreen.open();
        // Tapping introPromptTarget starts the recordings screen; the queued intent is handed to a
        // built RecordingsActivity, so the screen starts just as it would from that tap.
        main.findViewById(R.id.introPromptTarget).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RecordingsActivity.class, started).setup().get();
    }

    private static void idle() throws InterruptedException {
        // The sleep gives background loading time to finish before the main looper runs what it
        // posted.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(RecordingsActivity activity, int listId) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        // Tries up to 40 times, about two seconds, and lays the list out again on each try so that
        // new rows become children. It stops once there is at least one row and no footer label is
        // empty. After the last try it returns whatever it read, which is how an emptied list
        // comes back as an empty list.
        for (int i = 0; i < 40; i++) {
            idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            names.clear();
            for (int c = 0; c < list.getChildCount(); c++) {
                names.add(((TextView) list.getChildAt(c).findViewById(R.id.item_footer)).getText().toString());
            }
            if (!names.isEmpty() && !names.contains("")) break;
        }
        return names;
    }

    private static List<String> localRows(RecordingsActivity activity) throws InterruptedException {
        return rows(activity, R.id.redesign_2018_settings_recordings_local_recyclerview);
    }

    /** Taps the first recording and picks the menu entry with this label. */
    private static void choose(RecordingsActivity activity, String label) throws InterruptedException {
        choose(activity, R.id.redesign_2018_settings_recordings_local_recyclerview, label);
    }

    /** Taps the first row of this list and picks the menu entry with this label. */
    private static void choose(RecordingsActivity activity, int listId, String label) throws InterruptedException {
        // Waits for the rows first, so child 0 exists to click.
        rows(activity, listId);
        RecyclerView list = activity.findViewById(listId);
        list.getChildAt(0).performClick();
        // The row's menu is the latest popup; its list is laid out by hand so its entries exist to
        // compare by label.
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        RecyclerView items = menu.getContentView().findViewById(R.id.itemList);
        items.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 400, 800);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (((TextView) item.findViewById(R.id.itemLabel)).getText().toString().equals(label)) {
                item.performClick();
                idle();
                return;
            }
        }
        // Fails here when no entry has that label, before any dialog lookup is attempted.
        throw new AssertionError("no menu entry " + label);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void anExportInTheChosenFormatAppearsOnTheExportsPage() throws Exception {
        RecordingsActivity activity = open();

        // The export entry's label takes the format names as its argument, so the same string is
        // built to match it.
        choose(activity, activity.getString(R.string.recordings_export, "MP3/AAC/WAV"));
        AlertDialog export = dialog();
        Spinner format = export.findViewById(R.id.formatSpinner);
        // Format index 1 is AAC; the extension view turns to .aac, and the name field holds the
        // recording's name without .mid.
        format.setSelection(1);
        idle();
        assertEquals(".aac", ((TextView) export.findViewById(R.id.fileExtension)).getText().toString());
        assertEquals("1 - Take", ((EditText) export.findViewById(R.id.filenameEntry)).getText().toString());
        export.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Exports go into an exports folder inside the picked one; the loop waits up to 100 idles,
        // about five seconds, for the file to have content.
        File exported = new File(folder, "exports/1 - Take.aac");
        for (int i = 0; i < 100 && exported.length() == 0; i++) idle();
        assertTrue(exported.length() > 0);
        // The exports page then lists the file by its full name.
        assertEquals(List.of("1 - Take.aac"), rows(activity, R.id.redesign_2018_settings_recordings_media_recyclerview));
        // the format chosen is offered first next time
        assertEquals(RecordingsFragment.AudioFormat.AAC, KoinJavaComponent.<PianoPreferences>get(PianoPreferences.class).getAudioFormat());

        // the export plays through the media player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.redesign_2018_settings_recordings_viewpager)).setCurrentItem(1);
        // The provider gives every source a 1000 ms length and no prepare delay, so the shadow
        // media player can play the export. Page 1 of the pager is the exports page, whose first
        // row is the new file.
        choose(activity, R.id.redesign_2018_settings_recordings_media_recyclerview, activity.getString(R.string.recordings_play));
        RecordingsFragment screen = (RecordingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // playingRecording holds the file the screen is playing.
        assertEquals("1 - Take.aac", screen.playingRecording.getName());
    }

    @Test
    public void renameRefusesABlankOrTakenName() throws Exception {
        RecordingsActivity activity = open();
        // Other.mid makes "Other" a taken name.
        assertTrue(new File(folder, "Other.mid").createNewFile());
        String rename = activity.getString(R.string.recordings_rename);

        choose(activity, rename);
        ((EditText) dialog().findViewById(R.id.edittext)).setText("  ");
        // A name of only spaces is refused with the general error toast, and nothing is renamed.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.app_error), ShadowToast.getTextOfLatestToast());

        choose(activity, rename);
        ((EditText) dialog().findViewById(R.id.edittext)).setText("Other");
        // A taken name is refused with its own toast, and the file keeps its old name.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.recording_name_taken), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, "1 - Take.mid").exists());

        choose(activity, rename);
        ((EditText) dialog().findViewById(R.id.edittext)).setText("Tune");
        // A free name renames the file, keeping .mid.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(folder, "Tune.mid").exists());
        assertFalse(new File(folder, "1 - Take.mid").exists());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        RecordingsActivity activity = open();
        String delete = activity.getString(R.string.recordings_delete);

        choose(activity, delete);
        // Cancelling leaves the file in place; confirming deletes it, and the list ends empty once
        // rows() runs out of tries.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(new File(folder, "1 - Take.mid").exists());

        choose(activity, delete);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(folder, "1 - Take.mid").exists());
        assertTrue(localRows(activity).isEmpty());
    }

    @Test
    public void shareOffersTheRecordingToOtherApps() throws Exception {
        RecordingsActivity activity = open();

        choose(activity, activity.getString(R.string.recording_share));
        // a MIDI recording first suggests an audio export; the neutral button shares it as it is
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();

        // Sharing starts a chooser wrapping the send intent; the stream is a content URI from the
        // test folder provider, with read access granted to whichever app takes it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/midi", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(TestFolderProvider.AUTHORITY, shared.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void anExportIsNotRenamedOverAnotherExport() throws Exception {
        RecordingsActivity activity = open();
        File exports = new File(folder, "exports");
        exports.mkdirs();
        // Two one-byte exports are written after the screen has loaded its lists, so reloadLists
        // must run before they show.
        java.nio.file.Files.write(new File(exports, "a.wav").toPath(), new byte[]{1});
        java.nio.file.Files.write(new File(exports, "b.wav").toPath(), new byte[]{2});
        ((RecordingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).reloadLists();
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.redesign_2018_settings_recordings_viewpager)).setCurrentItem(1);
        int media = R.id.redesign_2018_settings_recordings_media_recyclerview;
        // The second row's name, whichever file the list puts there.
        String other = rows(activity, media).get(1);

        // The first row is renamed to the other export's name without its extension; this is
        // refused as taken, and both files remain.
        choose(activity, media, activity.getString(R.string.recordings_rename));
        ((EditText) dialog().findViewById(R.id.edittext)).setText(other.replace(".wav", ""));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.recording_name_taken), ShadowToast.getTextOfLatestToast());
        assertEquals(2, exports.list().length);
    }
}
