/*
 * Drives the main screen through a full record-and-save round and a full pick-and-play round. Each
 * test points the recordings folder at a temporary directory and opens the screen through open().
 * It then answers the folder-access request that the record or play button raises before anything
 * else happens. Keys are pressed by dispatching raw touch events at fixed x positions, and the
 * main looper is idled by hand, so simulated time moves only through idleFor. The first test reads
 * the saved MIDI file back; the second writes MIDI files with write() and listens on the sampler
 * for what it sounds.
 */
package obnotix.android.shared.minipiano.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.leff_shadowed.midi.MidiFile;
import com.leff_shadowed.midi.event.MidiEvent;
import com.leff_shadowed.midi.event.NoteOn;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import audio.sampler.engine.core.api.SamplerListener;
import audio.sampler.engine.core.api.playback.Sampler;
import midi.engine.android.lib.core.recording.ExportTarget;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.helper.files.FolderPermissionActivity;
import obnotix.android.shared.minipiano.helper.recording.TestFolderProvider;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.visualpiano.implementations.pianos.TouchPiano;

/** The main screen's record, stop, play and stop-playback buttons. */
@RunWith(RobolectricTestRunner.class)
public class RecordAndPlayBackTest {

    /**
     * Gives each test a fresh, empty folder, so numbered names such as "1 - Recording" start from
     * nothing.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void stopKoin() {
        // The screen starts Koin's global context when it opens; stopping it after every test lets
        // the next test start it afresh.
        GlobalContext.INSTANCE.stopKoin();
    }

    private static PianoFragmentActivity open() {
        // The "single" piano type is stored before the screen opens, and with it the layout has
        // the touch_piano view the tests look up.
        KoinJavaComponent.<PianoPreferences>get(PianoPreferences.class).setPianoTypeId("single");
        // the tour has been seen (its endless prompt animation would run the clock on)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_key_tour_shown", true).commit();
        return MainScreen.open();
    }

    /** Runs the folder-access screen the button started and hands its answer back. */
    private static void answerFolderRequest(PianoFragmentActivity activity) {
        // Takes the start request the button queued; the assertion fails if the button started
        // anything other than the folder-access screen.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FolderPermissionActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Builds that screen from the same intent and runs it through setup, so it sets its result
        // code as a real start would.
        Activity permission = Robolectric.buildActivity(FolderPermissionActivity.class, asked.intent).setup().get();
        // Feeds that result code back to the piano activity with no data; the idle then runs what
        // the activity does on receiving it, which the tests see as recording starting or the list
        // popup appearing.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(permission).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses and releases the key at x; returns when it was pressed. */
    private static long tap(TouchPiano piano, int x, long holdMs) throws InterruptedException {
        // The shadowed clock moves only when the looper is idled for a duration, so two values
        // returned here differ by exactly the time idled between the two taps.
        long down = SystemClock.uptimeMillis();
        long now = down;
        piano.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 280, 0));
        // Settling after each event gives the sampler's worker thread time to report the key
        // before the clock moves on.
        settle();
        // Advances the simulated clock by holdMs while the key is down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        now = SystemClock.uptimeMillis();
        piano.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 280, 0));
        settle();
        return down;
    }

    /** Lets the sampler's worker deliver what it played. */
    private static void settle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int noteAt(TouchPiano piano, int x) {
        // getKeyAt needs a laid-out view; this is the same 800 by 300 size and y of 280 that tap
        // touches, so the same x finds the same key.
        piano.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        piano.layout(0, 0, 800, 300);
        return piano.getKeyAt(0, x, 280).getNote().getNoteNumber();
    }

    private static List<long[]> noteOns(File file) throws Exception {
        List<long[]> result = new ArrayList<>();
        // Only the first track is read.
        for (MidiEvent e : new MidiFile(new FileInputStream(file)).getTracks().get(0).getEvents()) {
            // A NoteOn with velocity 0 ends a note in MIDI, so only ones with positive velocity
            // count as presses; each entry is {note number, tick}.
            if (e instanceof NoteOn && ((NoteOn) e).getVelocity() > 0) {
                result.add(new long[]{((NoteOn) e).getNoteValue(), e.getTick()});
            }
        }
        return result;
    }

    @Test
    public void keysPlayedWhileRecordingAreSavedUnderTheChosenName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = temp.newFolder("picked");
        TestFolderProvider.install(context, folder);
        PianoFragmentActivity activity = open();
        TouchPiano piano = activity.findViewById(R.id.touch_piano);
        // The note numbers under x 150 and 450 are read before recording, so the file can be
        // checked against the keys actually touched.
        int first = noteAt(piano, 150);
        int second = noteAt(piano, 450);

        // Recording starts only once the folder request is answered; the toast and the visible
        // stop button then show that it is running.
        activity.findViewById(R.id.record_button).performClick();
        answerFolderRequest(activity);
        assertEquals(context.getString(R.string.recording_started), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.stop_recording_button).isShown());

        // The first key is held 300 ms, then the clock runs 500 ms with no key down, then the
        // second key is pressed: the two presses are 800 ms apart on the shadowed clock.
        long firstDown = tap(piano, 150, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        long secondDown = tap(piano, 450, 300);
        // Stopping opens the name dialog, prefilled with "1 - Recording" because the folder holds
        // no recording yet.
        activity.findViewById(R.id.stop_recording_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.feedback_edit_text);
        assertEquals("1 - Recording", name.getText().toString());
        name.setText("Tune");
        // Confirming saves under the typed name plus ".mid" in the picked folder, which is where
        // noteOns reads it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<long[]> notes = noteOns(new File(folder, "Tune.mid"));
        assertEquals(2, notes.size());
        assertEquals(first, notes.get(0)[0]);
        assertEquals(second, notes.get(1)[0]);
        // one tick a millisecond: the second key came 300 + 500 ms after the first (the sampler
        // reports a key on its own thread, within the 100 ms the test waits)
        assertEquals(800, secondDown - firstDown);
        // The tick gap may be off by up to 100 either way, which covers the thread delay named in
        // the comment above.
        assertEquals(800, notes.get(1)[1] - notes.get(0)[1], 100);
        // After saving, the record button shows again in place of the stop button.
        assertTrue(activity.findViewById(R.id.record_button).isShown());
    }

    @Test
    public void theChosenRecordingPlaysThroughTheKeyboardUntilStopped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = temp.newFolder("picked");
        TestFolderProvider.install(context, folder);
        // Two recordings, of note 60 and of note 64, each a note that does not end within the
        // test.
        write(context, new File(folder, "1 - Recording.mid"), 60);
        write(context, new File(folder, "2 - Recording.mid"), 64);
        // Moving the first file's modified time far into the past makes the second file the newer
        // one, and the list shows the newest first.
        assertTrue(new File(folder, "1 - Recording.mid").setLastModified(1_000_000L));
        PianoFragmentActivity activity = open();
        // The sampler calls its listener from its own thread, so the list is synchronized.
        List<String> played = Collections.synchronizedList(new ArrayList<>());
        // The sampler field is read by reflection so that a listener can log every note it sounds.
        Sampler sampler = ReflectionHelpers.getField(activity.getPianoFragment(), "sampler");
        sampler.setListener(new SamplerListener() {
            @Override public void onSustainChanged(boolean sustain) {}
            @Override public void onNoteOff(int note, int slot) { played.add("off " + note); }
            @Override public void onNoteOn(int note, int slot, float velocity, boolean hold) {
                played.add("on " + note);
            }
        });

        // Play also asks for folder access first, then shows the recordings in a popup.
        activity.findViewById(R.id.play_button).performClick();
        answerFolderRequest(activity);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        RecyclerView items = popup.getContentView().findViewById(R.id.itemList);
        // The popup's list is laid out by hand so that its rows exist as children to read and
        // click.
        items.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 400, 400);
        // newest first
        assertEquals("2 - Recording", ((TextView) items.getChildAt(0).findViewById(R.id.itemLabel)).getText().toString());
        assertEquals("1 - Recording", ((TextView) items.getChildAt(1).findViewById(R.id.itemLabel)).getText().toString());

        // Picks "2 - Recording", the file holding note 64.
        items.getChildAt(0).performClick();
        TouchPiano piano = activity.findViewById(R.id.touch_piano);
        // Waits up to 50 settles, about five seconds, and stops early once note 64 is heard.
        for (int i = 0; i < 50 && !played.contains("on 64"); i++) settle();
        // Exactly one event: the note is still held, so there is no note-off yet and no other note
        // has sounded.
        assertEquals(List.of("on 64"), played);
        // Playback also shows on the keyboard, whose key for 64 stays pressed while the note
        // sounds.
        assertTrue(piano.getKeyAt(0, 64).isPressed());
        assertTrue(activity.findViewById(R.id.stop_playback_button).isShown());

        // Stopping releases the held note and its key, and brings the play button back.
        activity.findViewById(R.id.stop_playback_button).performClick();
        settle();
        assertFalse(piano.getKeyAt(0, 64).isPressed());
        assertTrue(activity.findViewById(R.id.play_button).isShown());
    }

    /** A recording of one long note. */
    private static void write(Context context, File file, int note) throws Exception {
        ExportTarget take = new ExportTarget(context, 1001, 1001);
        // begin and initTrack come before the first event; the note starts at time 0 and ends once
        // setTime has moved the take to 60000.
        take.begin();
        take.initTrack();
        take.noteOn(0, note, 1f, true);
        take.setTime(60000);
        take.noteOff(0, note);
        take.writeTo(new FileOutputStream(file));
    }
}
