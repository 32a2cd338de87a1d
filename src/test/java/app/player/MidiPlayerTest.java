/*
 * Robolectric tests for MidiPlayer. They cover notes reaching a listening Sampler through the
 * LibMidi backend, note order with a slow synth, waiting on a synth that is locked for release, a
 * second start after stop, and a MediaPlayer backend that cannot open the file. Helpers record a
 * one-note file into a PathFile, build a Sampler that lists what it hears with an optional delay
 * per note on, and reach the first NativeSynth through the private delegate, synth and synths
 * fields by reflection. Koin's global context is stopped after each test.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import audio.sampler.engine.core.api.SamplerListener;
import audio.sampler.engine.core.api.playback.Sampler;
import midi.engine.android.lib.core.recording.ExportTarget;
import obnotix.android.shared.minipiano.fragments.MainScreen;
import obnotix.android.shared.saf.PathFile;
import pelrofen.NativeSynth;

@RunWith(RobolectricTestRunner.class)
public class MidiPlayerTest {

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void aRecordingPlaysItsNotesToTheSinkAndEndsOnceWhenStopped() throws Exception {
        MainScreen.open();
        Context context = RuntimeEnvironment.getApplication();
        ExportTarget writer = new ExportTarget(context, 1001, 1001);
        writer.begin();
        writer.initTrack();
        writer.noteOn(0, 60, 1f, true);
        // Note 60 lasts from 0 to 100 and note 64 from 100 to 5000, so only 64's note off falls
        // after the 600 ms wait below.
        writer.setTime(100);
        writer.noteOff(0, 60);
        writer.noteOn(0, 64, 1f, true);
        writer.setTime(5000);
        writer.noteOff(0, 64);
        PathFile file = new PathFile("midi_player_test.mid");
        writer.writeTo(file.openOutputStream());

        List<String> heard = new ArrayList<>();
        AtomicInteger completions = new AtomicInteger();
        MidiPlayer player = new MidiPlayer(context, MidiPlayer.Backend.LibMidi, file, true);
        player.setNoteSink(sink(heard, 0));
        player.setOnCompletionListener(mp -> completions.incrementAndGet());
        player.start();
        // 600 ms passes 60's note off at 100 but not 64's at 5000, so the expected list ends with
        // "on 64".
        Thread.sleep(600);
        // Stopping before the end must still report completion exactly once.
        player.stop();

        assertEquals(List.of("on 60", "off 60", "on 64"), heard);
        assertEquals(1, completions.get());
        file.release();
    }

    @Test
    public void aShortNoteEndsAfterItStartsEvenWhenTheSynthIsSlow() throws Exception {
        MainScreen.open();
        Context context = RuntimeEnvironment.getApplication();
        PathFile file = record(context, "short_note.mid", 1001);
        MidiPlayer player = new MidiPlayer(context, MidiPlayer.Backend.LibMidi, file, true);
        // Synchronized, because the player's thread adds to this list while the test thread later
        // reads it.
        List<String> played = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger completions = new AtomicInteger();
        // Swaps the delegate's synth for a sink whose note on takes 300 ms, longer than the 100 ms
        // note, to check that the note off still arrives after its note on.
        ReflectionHelpers.setField(ReflectionHelpers.getField(player, "delegate"), "synth", sink(played, 300));
        player.setOnCompletionListener(mp -> completions.incrementAndGet());
        player.start();
        // Polls for up to 30 × 100 ms = 3 s, ending early once completion is reported.
        for (int i = 0; i < 30 && completions.get() == 0; i++) Thread.sleep(100);

        assertEquals(List.of("on 60", "off 60"), played);
        file.release();
    }

    @Test
    public void aNoteWaitsWhileItsSynthIsBeingReleased() throws Exception {
        MainScreen.open();
        Context context = RuntimeEnvironment.getApplication();
        PathFile file = record(context, "release_race.mid", 1001);
        NativeSynth synth = nativeSynth(new MidiPlayer(context, MidiPlayer.Backend.LibMidi, file, true));
        // playNote runs on its own thread so the test can hold the synth's monitor in the
        // meantime.
        Thread note = new Thread(() -> synth.playNote(0, 60, 1f, true));
        // holds the synth as its release() does
        synchronized (synth) {
            note.start();
            note.join(300);
            // The thread is still alive after 300 ms, which shows that playNote waits for the same
            // monitor the test holds.
            assertTrue(note.isAlive());
        }
        // Once the monitor is released the note must finish; if it did not, this untimed join
        // would hang the test.
        note.join();
        file.release();
    }

    @Test
    public void aSecondStartPlaysThroughASynthThatIsNotReleased() throws Exception {
        MainScreen.open();
        Context context = RuntimeEnvironment.getApplication();
        PathFile file = record(context, "replay.mid", 1001);
        MidiPlayer player = new MidiPlayer(context, MidiPlayer.Backend.LibMidi, file, true);
        player.start();
        player.stop();
        player.start();
        // Read after the second start: a nonzero handle shows that this start plays through a
        // synth that is not released.
        long pointer = ReflectionHelpers.getField(nativeSynth(player), "nativePointer");
        player.stop();

        assertNotEquals(0L, pointer);
        file.release();
    }

    @Test
    public void aRecordingTheMediaPlayerCannotOpenFailsToLoad() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PathFile file = record(context, "unreadable.mid", 0);
        // Makes the shadowed MediaPlayer throw IOException for this file's data source, so
        // building the player must fail.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, file.getUri()), new IOException("unreadable"));

        assertThrows(RuntimeException.class, () -> new MidiPlayer(context, MidiPlayer.Backend.MediaPlayer, file));
        file.release();
    }

    /** One note, 60, from 0 to 100 ms, on both tracks' instrument. */
    private static PathFile record(Context context, String name, int instrument) throws Exception {
        ExportTarget writer = new ExportTarget(context, instrument, instrument);
        writer.begin();
        writer.initTrack();
        writer.noteOn(0, 60, 1f, true);
        writer.setTime(100);
        writer.noteOff(0, 60);
        PathFile file = new PathFile(name);
        // Written under the given name; each test calls file.release() when it is done.
        writer.writeTo(file.openOutputStream());
        return file;
    }

    /** Lists each note on and off it hears; each note on takes this long. */
    private static Sampler sink(List<String> heard, long noteOnMillis) {
        return new Sampler() {
            public void noteOn(int slot, int note, float velocity, boolean hold) {
                // The delay comes before the note is recorded; an interrupt only cuts it short and
                // is ignored.
                try { Thread.sleep(noteOnMillis); } catch (InterruptedException e) { }
                heard.add("on " + note);
            }
            public void noteOff(int slot, int note) { heard.add("off " + note); }
            public void setSustain(boolean sustain) {}
            public void setSilent(boolean silent) {}
            public void stopAll() {}
            public void release() {}
            public void setListener(SamplerListener listener) {}
            public void tune(int concertPitch) {}
        };
    }

    private static NativeSynth nativeSynth(MidiPlayer player) {
        Object sampler = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "delegate"), "synth");
        // Returns only the first entry of the private synths array.
        return ReflectionHelpers.<NativeSynth[]>getField(sampler, "synths")[0];
    }
}
