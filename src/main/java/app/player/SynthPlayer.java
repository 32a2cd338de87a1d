/*
 * Plays a MIDI file through a sampler built for the file's instruments, and echoes the same note
 * and sustain events to an optional second Sampler, the note sink. A MidiProcessor reads the file
 * and calls onEvent on its own thread. onEvent queues each synth call on a single-thread executor
 * but calls the note sink at once. start resets the processor, rebuilds the synth if needed and
 * makes a new executor before starting the processor. stop leads to onStop, which drains the
 * executor, releases the synth and the note sink, and reports completion. Because onStop nulls the
 * synth, the next start builds it again.
 */
package app.player;

import android.content.Context;
import android.media.MediaPlayer;

import audio.sampler.engine.core.api.SamplerFactory;
import app.addon.AddonLoader;
import audio.sampler.engine.core.api.playback.Sampler;
import audio.sampler.engine.core.api.playback.threading.ExecutorFactory;

import com.leff_shadowed.midi.MidiFile;
import com.leff_shadowed.midi.MidiTrack;
import com.leff_shadowed.midi.event.Controller;
import com.leff_shadowed.midi.event.MidiEvent;
import com.leff_shadowed.midi.event.NoteOff;
import com.leff_shadowed.midi.event.NoteOn;
import com.leff_shadowed.midi.event.ProgramChange;
import com.leff_shadowed.midi.event.meta.InstrumentName;
import com.leff_shadowed.midi.event.meta.Marker;
import com.leff_shadowed.midi.util.MidiEventListener;
import com.leff_shadowed.midi.util.MidiProcessor;

import obnotix.android.shared.GenericTask;
import obnotix.android.shared.di.Reporter;
import obnotix.music.harmony.NoteRangeBuilder;
import obnotix.music.theory.Note;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class SynthPlayer implements
        MidiPlaybackController, MidiEventListener {

    private Context context;
    private boolean silent;
    /**
     * The auto-sustain flag passed with every noteOn; configureSynth sets it from NO_AUTO_SUSTAIN
     * markers.
     */
    private boolean sustain;
    private MidiFile file;
    private MidiProcessor processor;
    /**
     * Null before a load succeeds, after a failed or null-returning load, and after onStop. Each
     * queued task checks it when it runs.
     */
    private Sampler synth = null;
    private Sampler noteSink;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * start creates this before processor.start, so it exists when onEvent runs for that playback.
     */
    private ExecutorService executor;

    /**
     * <p>
     * Creates an instance of
     * {@link SynthPlayer} using the
     * file specified by the given
     * {@link InputStream stream}.
     * </p>
     *
     * @param context
     * The {@link Context} to be used by
     * this class.
     *
     * @param inputStream
     * The {@link InputStream} containing the
     * MIDI event data.
     *
     * @param silent
     * Whether the synth plays silently.
     */
    public SynthPlayer (
            Context context,
            InputStream inputStream,
            boolean silent
    ) {
        // configureSynth runs before the listener is registered, so instrument and sustain
        // settings exist before any event arrives. If the synth fails to load it stays null until
        // start tries again, events are still processed, and only noteSink hears them.
        this.silent = silent;
        this.file = new MidiFile(inputStream);
        this.processor = new MidiProcessor(this.file);
        this.context = context;
        this.configureSynth();
        this.processor.registerEventListener(this, MidiEvent.class);
    }

    /**
     * silent is not set here, so it stays false and configureSynth leaves the synth audible.
     */
    public SynthPlayer (
            Context context,
            MidiFile file
    ) {
        this.file = file;
        this.processor = new MidiProcessor(this.file);
        this.context = context;
        this.configureSynth();
        this.processor.registerEventListener(this, MidiEvent.class);

    }

    public SynthPlayer(Context context, MidiFile file, boolean silent) {
        // The (byte) 0 argument only selects the private overload below, which shares the first
        // two parameter types.
        this(context, file, (byte) 0);
    }

    // Uses fixed instrument numbers instead of scanning the file's tracks.
    private SynthPlayer(Context context, MidiFile file, byte ignored) {
        this.file = file;
        this.processor = new MidiProcessor(this.file);
        this.context = context;
        // Uses the same key range as configureSynth, but fixed instrument numbers, and sets a
        // loaded synth audible.
        ArrayList<Note> keys = NoteRangeBuilder.buildRange(
                Note.parse("A0"), Note.parse("C8"));
        AddonLoader addonLoader = new AddonLoader(context);
        try {
            this.synth = SamplerFactory.create(
                    context,
                    keys,
                    new int[]{1001, 1001},
                    addonLoader
            );
        } catch (Throwable throwable) {
            Reporter.logWithCause(
                    "LibMidiPlayer synth failed to load",
                    throwable
            );
        }
        if (this.synth != null) {
            this.synth.setSilent(false);
        }
        this.processor.registerEventListener(this, MidiEvent.class);
    }

    @Override
    public final void setNoteSink (
            Sampler sink) {
        this.noteSink = sink;
    }

    @Override
    public final void setOnCompletionListener (
            MediaPlayer.OnCompletionListener l) {
        this.completionListener = l;
    }

    /**
     * For each track, the last ProgramChange number becomes that track's instrument; tracks
     * without one add nothing. The markers list is shared across tracks. So a SAMPLED_INSTRUMENT
     * marker in any track up to the current one makes the current track's InstrumentName text,
     * parsed as an integer, replace its program number. A NO_AUTO_SUSTAIN marker in any track
     * turns sustain off.
     */
    private void configureSynth () {
        List<MidiTrack> midiTracks = this.file.getTracks();
        ArrayList<Marker> markers = new ArrayList<>();
        ArrayList<Note> keys = NoteRangeBuilder.buildRange(
                Note.parse("A0"), Note.parse("C8"));
        List<Integer> instrumentNumbers = new ArrayList<>();

        for (int j = 0; j < midiTracks.size(); j += 1) {
            MidiTrack track = midiTracks.get(j);
            InstrumentName instrumentName = null;
            int programNumber = -1;
            // Reset for each track, so the last track's pass decides the final value; with no
            // tracks, sustain keeps its previous value.
            this.sustain = true;

            for (MidiEvent event : track.getEvents()) {
                if (event instanceof Marker) {
                    markers.add((Marker) event);
                } else if (event instanceof InstrumentName) {
                    instrumentName = (InstrumentName) event;
                } else if (event instanceof ProgramChange) {
                    programNumber = ((ProgramChange) event).getProgramNumber();
                }
            }

            for (Marker marker : markers) {
                if (marker.getMarkerName().equals("SAMPLED_INSTRUMENT")) {
                    if (instrumentName != null) {
                        // A non-numeric name throws NumberFormatException. That happens outside
                        // the try below, so the exception leaves configureSynth and reaches the
                        // constructor or start.
                        programNumber = Integer.parseInt(instrumentName.getName());
                    }
                }
                if (marker.getMarkerName().equals("NO_AUTO_SUSTAIN")) {
                    this.sustain = false;
                }
            }

            if (programNumber != -1) {
                instrumentNumbers.add(programNumber);
            }
        }

        // Only the first two instrument numbers are used. None gives {0, 0}, one number n gives
        // {n, n}, and programs 5, 33 and 40 give {5, 33}.
        int[] instrumentNumbersInts = new int[2];

        if (instrumentNumbers.size() == 0) {
            instrumentNumbersInts[0] = 0;
            instrumentNumbersInts[1] = 0;
        } else if (instrumentNumbers.size() == 1) {
            instrumentNumbersInts[0] = instrumentNumbers.get(0);
            instrumentNumbersInts[1] = instrumentNumbers.get(0);
        } else {
            instrumentNumbersInts[0] = instrumentNumbers.get(0);
            instrumentNumbersInts[1] = instrumentNumbers.get(1);
        }

        AddonLoader addonLoader = new AddonLoader(this.context);
        try {
            this.synth = SamplerFactory.create(
                    this.context,
                    keys,
                    instrumentNumbersInts,
                    addonLoader
            );
        } catch (Throwable throwable) {
            Reporter.logWithCause(
                    "LibMidiPlayer synth failed to load",
                    throwable
            );
            // On failure the synth field keeps its earlier value, which is null when called from a
            // constructor or from start. Playback still runs, and only the note sink hears events.
            return;
        }

        // The factory returns null when the engine cannot be started.
        if (this.synth != null) {
            this.synth.setSilent(this.silent);
        }
    }

    @Override
    public final void start () {
        // Rewinds the processor so every start plays from the beginning. A playback still running
        // ends here, before its onStop could shut down the executor made below.
        this.processor.reset();
        // onStop released the synth of an earlier playback, so a restart builds a new one.
        if (this.synth == null) {
            this.configureSynth();
        }
        if (this.executor != null) {
            // An executor that no onStop shut down is shut down here; tasks it already queued may
            // still run.
            this.executor.shutdown();
        }

        // One thread runs the note tasks in the order of their events, so a note-off never
        // overtakes its note-on.
        this.executor = ExecutorFactory.newThreadPool(
                1, 1, "LibMidiPlayer");
        this.processor.start();
    }

    @Override
    public final void stop () {
        // The processor's thread reports the stop through onStop(false).
        this.processor.stop();
    }

    @Override
    public final void onEvent (final MidiEvent midiEvent, long ms) {
        // A NoteOn with velocity 0 counts as a note-off, as the MIDI standard allows.
        if (midiEvent instanceof NoteOn) {
            final NoteOn noteOn = (NoteOn) midiEvent;

            // The task reads the synth field when it runs, not when it is queued.
            this.executor.execute(new GenericTask<NoteOn>(noteOn) {
                public final void run () {
                    try {
                        if (SynthPlayer.this.synth != null) {
                            if (this.value.getVelocity() == 0) {
                                SynthPlayer.this.synth.noteOff(this.value.getChannel(), this.value.getNoteValue());
                            } else {
                                // Velocity maps to 0..1 by dividing by 127: 64 gives about 0.504,
                                // and 127 gives 1.0.
                                SynthPlayer.this.synth.noteOn(
                                        this.value.getChannel(),
                                        this.value.getNoteValue(),
                                        (float) this.value.getVelocity() / 127.f,
                                        SynthPlayer.this.sustain
                                );
                            }
                        }
                    } catch (Exception e) {
                        Reporter.logThrowable(e);
                    }
                }
            });

            // The note sink is called directly on the processor's thread, so it can get an event
            // before the queued synth task plays it. Its exceptions are logged, and onEvent
            // returns normally.
            if (this.noteSink != null) {
                try {
                    if (noteOn.getVelocity() == 0) {
                        this.noteSink.noteOff(noteOn.getChannel(), noteOn.getNoteValue());
                    } else {
                        this.noteSink.noteOn(
                                noteOn.getChannel(),
                                noteOn.getNoteValue(),
                                (float) noteOn.getVelocity() / 127.f,
                                this.sustain
                        );
                    }
                } catch (Exception e) {
                    Reporter.logThrowable(e);
                }
            }
        } else if (midiEvent instanceof NoteOff) {
            final NoteOff noteOff = (NoteOff) midiEvent;

            this.executor.execute(
                    new GenericTask<NoteOff>(noteOff) {
                        public final void run () {
                            if (SynthPlayer.this.synth != null) {
                                try {
                                    SynthPlayer.this.synth.noteOff(
                                            this.value.getChannel(),
                                            this.value.getNoteValue());
                                } catch (Exception e) {
                                    Reporter.logThrowable(e);
                                }
                            }
                        }
                    });

            if (this.noteSink != null) {
                try {
                    this.noteSink.noteOff(noteOff.getChannel(), noteOff.getNoteValue());
                } catch (Exception e) {
                    Reporter.logThrowable(e);
                }
            }
        } else if (midiEvent instanceof Controller) {
            Controller controller = (Controller) midiEvent;

            // Controller 64 is the MIDI sustain pedal. Values from 64 to 127 turn sustain on and
            // values from 0 to 63 turn it off, so 127 means on and 0 means off.
            if (controller.getControllerType() == 64) {
                this.executor.execute(new Runnable() {
                    public void run() {
                        if (SynthPlayer.this.synth != null) {
                            try {
                                SynthPlayer.this.synth.setSustain(controller.getValue() >= 64);
                            } catch (Exception e) {
                                Reporter.logThrowable(e);
                            }
                        }
                    }
                });

                if (this.noteSink != null) {
                    try {
                        this.noteSink.setSustain(controller.getValue() >= 64);
                    } catch (Exception e) {
                        Reporter.logThrowable(e);
                    }
                }
            }
        }
    }

    @Override
    public final void onStart (boolean fromBeginning) {
        // Do nothing. All events are handled in onEvent (MidiEvent).
    }

    @Override
    public final void onStop (boolean finished) {
        // Waits at most one second for queued note tasks before the synth is released.
        if (this.executor != null) {
            this.executor.shutdown();
            try {
                this.executor.awaitTermination(1, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.synth != null) {
            this.synth.release();
            // Nulling the synth makes the next start rebuild it through configureSynth.
            this.synth = null;
        }

        if (this.completionListener != null) {
            // Completion fires on every stop, whether the file finished or stop() was called; the
            // finished flag is not read.
            this.completionListener.onCompletion(null);
        }

        if (this.noteSink != null) {
            // The note sink is released together with the synth, but the field keeps its reference
            // until setNoteSink replaces it.
            this.noteSink.release();
        }
    }
}
