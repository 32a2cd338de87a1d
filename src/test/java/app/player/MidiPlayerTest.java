package app.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import audio.sampler.engine.core.api.MidiMessage;
import audio.sampler.engine.core.api.playback.MidiEventListener2;
import midi.engine.android.lib.core.recording.ExportTarget;
import obnotix.android.shared.minipiano.fragments.MainScreen;
import obnotix.android.shared.saf.PathFile;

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
        writer.setTime(100);
        writer.noteOff(0, 60);
        writer.noteOn(0, 64, 1f, true);
        writer.setTime(5000);
        writer.noteOff(0, 64);
        PathFile file = new PathFile("midi_player_test.mid");
        writer.writeTo(file.openOutputStream2());

        List<String> heard = new ArrayList<>();
        AtomicInteger completions = new AtomicInteger();
        MidiPlayer player = new MidiPlayer(context, MidiPlayer.Backend.LibMidi, file, true);
        player.setNoteSink(new MidiEventListener2() {
            public void noteOn(int slot, int note, float velocity, boolean hold) { heard.add("on " + note); }
            public void noteOff(int slot, int note) { heard.add("off " + note); }
            public void setSustain(boolean sustain) {}
            public void setSilent(boolean silent) {}
            public void stopAll() {}
            public void release() {}
            public void setListener(MidiMessage listener) {}
            public void applyPlaybackSetting(int concertPitch) {}
        });
        player.setOnCompletionListener(mp -> completions.incrementAndGet());
        player.start();
        Thread.sleep(600);
        player.stop();

        assertEquals(List.of("on 60", "off 60", "on 64"), heard);
        assertEquals(1, completions.get());
        file.release();
    }
}
