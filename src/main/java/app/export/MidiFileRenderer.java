/*
 * Renders a MIDI file into a target file through an export sampler and reports progress to an
 * optional listener. The constructor derives the sample settings from the MIDI file. It then wires
 * a file callback to the sampler, the target's absolute path and the sampler's sample rate. start
 * sends the total frame count and then begins rendering, and stop destroys the callback.
 */
package app.export;

import android.content.Context;

import com.leff_shadowed.midi.MidiFile;

import java.io.File;

import pelrofen.PelroFen;
import pelrofen.PelroFenFileCallback;
import pelrofen.PelroFenManager;
import pelrofen.settings.SampleSettings;

public final class MidiFileRenderer implements Renderer {

    private Context context;
    private MidiFile midiFile;
    private ProgressListener progressListener;
    private PelroFenFileCallback callback;
    private File outputFile;
    private SampleSettings sampleData;

    public MidiFileRenderer (
            Context context,
            MidiFile midiFile,
            File target) {
        this.midiFile = midiFile;
        this.context = context;
        this.outputFile = target;
        // The same settings feed the callback and give start its total frame count, so the total
        // and the progress offsets come from one source.
        this.sampleData = new SampleSettingsBuilder()
                .build(midiFile);

        final PelroFen exportSampler = PelroFenManager.createExportSampler(this.context);
        final int sampleRate = exportSampler
                .getConfig()
                .sampleRate;
        this.callback = new PelroFenFileCallback(
                exportSampler,
                this.outputFile.getAbsolutePath(),
                sampleData,
                sampleRate) {
            // Reads progressListener each time it fires. A listener set after construction, or
            // replaced during rendering, therefore still gets the offsets; with no listener they
            // are dropped.
            @Override
            public final void progress(long offset) {
                if (MidiFileRenderer.this.progressListener != null) {
                    MidiFileRenderer.this.progressListener
                            .onProgress(offset);
                }
            }
        };
    }

    @Override
    public final void setListener(ProgressListener
                                          progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public final void start() {
        // The total goes to the listener before rendering starts, so it arrives ahead of the first
        // progress call.
        if (progressListener != null) {
            progressListener.onTotal(
                    sampleData.getTotalFrames());
        }
        callback.start();
    }

    @Override
    public final void stop() {
        if (callback != null) {
            callback.destroy();
        }
    }

}
