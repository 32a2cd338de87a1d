/*
 * A Robolectric test that renders a bundled MIDI song to a WAV file and checks the progress
 * reports and the file size. The listener stores the total negated and progress as it is, so one
 * list keeps both in order and the total can be told apart. Koin's global context is stopped after
 * each test so that the next app start can set it up again.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.leff_shadowed.midi.MidiFile;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class MidiFileRendererTest {

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void rendersTheSongIntoAnAudioFileReportingItsTotalFirst() throws Exception {
        // the export runs in the started app, whose sampler engine the export sampler shares
        MainScreen.open();
        Context context = RuntimeEnvironment.getApplication();
        MidiFile song = new MidiFile(context.getResources().openRawResource(R.raw.song_ode_to_joy));
        File out = new File(temp.getRoot(), "tmp.wav");
        List<Long> reports = new ArrayList<>();

        MidiFileRenderer renderer = new MidiFileRenderer(context, song, out);
        renderer.setListener(new ProgressListener() {
            @Override
            public void onTotal(long total) {
                reports.add(-total);
            }

            @Override
            public void onProgress(long progress) {
                reports.add(progress);
            }
        });
        // The assertions follow straight after stop, so the whole song must already be rendered
        // and reported by then.
        renderer.start();
        renderer.stop();

        // 32 beats at 500 ms, the last note ending 10 ticks early, and a second to fade
        long total = -reports.get(0);
        // 16000 ms minus 10 ticks at 500/480 ms each, times 44.1 frames per ms, plus 44100 fade
        // frames: round(15989.58 × 44.1) + 44100 = 705141 + 44100 = 749241, within ±2.
        assertEquals(Math.round((16000 - 10 * 500 / 480.0) * 44.1) + 44100, total, 2);
        // The last report must equal the total, showing that progress reached the end.
        assertEquals(total, (long) reports.get(reports.size() - 1));
        assertTrue(out.exists());
        // a 16-bit stereo WAV of that many frames
        assertEquals(44 + total * 4, out.length());
    }
}
