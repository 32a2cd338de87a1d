/*
 * Chooses a playback backend for a MIDI document and forwards every controller call to it. The
 * constructor parses the document once to inspect its channels. It then opens the document again
 * for the chosen delegate: SynthPlayer for LibMidi, MediaPlayerBackend otherwise. After
 * construction all playback state lives in the delegate, so setListener and
 * setOnCompletionListener both replace the same delegate listener, and the last call wins.
 */
package app.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.leff_shadowed.midi.MidiFile;

import app.midi.InstrumentScanner;
import app.midi.MidiChannel;
import audio.midi.engine.library.core.listeners.MidiPlayerListener;
import audio.sampler.engine.core.api.playback.Sampler;

import obnotix.android.shared.saf.DocumentFile;

import java.io.FileNotFoundException;
import java.util.List;

public final class MidiPlayer implements MidiPlaybackController {

    public enum Backend {
        LibMidi,
        MediaPlayer
    }

    private Backend backend;
    private MidiPlaybackController delegate;
    private Sampler noteSink;

    public MidiPlayer (
            Context context,
            Backend definedBackend,
            DocumentFile file,
            boolean silent
    ) throws FileNotFoundException {
        // This stream is used only for the channel scan. SynthPlayer gets a second stream from
        // openInputStream, and MediaPlayerBackend reads the document by URI.
        MidiFile synthMidiFile = new MidiFile(file.openInputStream());
        InstrumentScanner scanner = new InstrumentScanner(synthMidiFile);
        List<MidiChannel> instruments = scanner.getChannels();
        // An empty channel list, or a first channel whose isSampled() is false, keeps the caller's
        // backend; channels after the first are not checked.
        if (instruments.size() > 0) {
            MidiChannel first = instruments.get(0);
            if (first.isSampled()) {
                // The first instrument's flag forces the LibMidi backend.
                this.backend = Backend.LibMidi;
            } else {
                this.backend = definedBackend;
            }
        } else {
            this.backend = definedBackend;
        }

        // Instantiate MidiPlaybackController.
        if (this.backend == Backend.LibMidi) {
            this.delegate = new SynthPlayer(
                    context,
                    file.openInputStream(),
                    silent);
        } else {
            this.delegate = new MediaPlayerBackend(
                    context,
                    file,
                    silent);
        }

    }

    public MidiPlayer (
            Context context,
            Backend definedBackend,
            DocumentFile file
    ) throws FileNotFoundException {
        // Delegates with silent set to false, so the chosen backend plays audibly.
        this(context, definedBackend, file, false);
    }

    @Override
    public final void setNoteSink (
            Sampler noteSink
    ) {
        this.noteSink = noteSink;
        this.delegate.setNoteSink(noteSink);
    }

    @Override
    public final void start () {
        this.delegate.start();
    }

    @Override
    public final void stop () {
        this.delegate.stop();
    }

    /** The listener hears when playback has played to its end. */
    public final void setListener (
            final MidiPlayerListener listener) {
        // Adapts the listener to a completion listener. Both delegates also call completion after
        // stop(), so onPlaybackFinished fires for a stopped playback too.
        this.delegate.setOnCompletionListener(mediaPlayer -> listener.onPlaybackFinished());
    }

    @Override
    public final void setOnCompletionListener (
            MediaPlayer.OnCompletionListener l) {
        this.delegate.setOnCompletionListener(l);
    }
}
