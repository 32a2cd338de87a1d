/*
 * Sets up the PelroFen engine and wraps it in a Sampler with one slot per instrument. A slot whose
 * number matches a loaded addon gets the addon's samples preloaded and its own NativeSynth; any
 * other number goes to the engine as a General MIDI program for that channel. The returned sampler
 * routes each note by slot and tells an optional listener of it. Any failure while building is
 * logged and gives a null result.
 */
package audio.sampler.engine.core.api;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.util.ArrayList;

import app.addon.AddonLoader;
import app.addon.SampleAddon;
import audio.sampler.engine.core.api.playback.Sampler;
import obnotix.android.shared.di.Reporter;
import obnotix.music.theory.Note;
import pelrofen.NativeSynth;
import pelrofen.PelroFen;
import pelrofen.PelroFenManager;

/**
 * Builds samplers over the process-wide PelroFen engine.
 */
public final class SamplerFactory {

    private SamplerFactory() {
    }

    /**
     * @param notes       the notes the sampler must be able to play
     * @param instruments the instrument of slot 0 and slot 1: a sample addon index (1001, ...)
     *                    or else a General MIDI program number
     * @return the sampler, or null when the engine cannot be started
     */
    public static Sampler create(Context context, ArrayList<Note> notes, int[] instruments,
                                            AddonLoader addonLoader) {
        // Catching Throwable means errors, not only exceptions, also end as a logged null result.
        try {
            PelroFen engine = PelroFenManager.initSampler(context);
            // Stays null for General MIDI slots; EngineSampler takes null as the sign to use the
            // engine's MIDI synth for that slot.
            NativeSynth[] synths = new NativeSynth[instruments.length];
            for (int slot = 0; slot < instruments.length; slot++) {
                SampleAddon addon = findAddon(addonLoader, instruments[slot]);
                if (addon != null) {
                    preload(engine, addon, notes);
                    synths[slot] = new NativeSynth(engine, addon.getDelaySettings());
                } else {
                    engine.changeInstrument(slot, instruments[slot]);
                }
            }
            return new EngineSampler(engine, synths);
        } catch (Throwable t) {
            Reporter.logThrowable(t);
            return null;
        }
    }

    /**
     * Linear search that returns the first addon with that index, or null when none matches.
     */
    private static SampleAddon findAddon(AddonLoader addonLoader, int index) {
        for (SampleAddon addon : addonLoader.getAddons()) {
            if (addon.getAddonIndex() == index) {
                return addon;
            }
        }
        return null;
    }

    /**
     * Loads the addon's sample of every note, unless the engine's samples were loaded already
     * (as the splash screen does at start).
     */
    private static void preload(PelroFen engine, SampleAddon addon, ArrayList<Note> notes) throws Exception {
        // Locks on the engine so two callers cannot preload at once; the preloaded flag is checked
        // and set under the same lock, so the loop runs once per engine.
        synchronized (engine) {
            if (engine.isPreloaded()) {
                return;
            }
            for (Note note : notes) {
                AssetFileDescriptor fd = addon.openSampleFd(note.getMidiNumber());
                // A null descriptor skips that note.
                if (fd != null) {
                    engine.preloadAsset(note.getMidiNumber(), fd);
                }
            }
            engine.markPreloaded();
        }
    }

    /**
     * Plays sample-addon slots through their NativeSynth and General MIDI slots through the
     * engine's MIDI synth on the channel of the slot.
     */
    private static final class EngineSampler implements Sampler {

        private final PelroFen engine;
        private final NativeSynth[] synths;
        /**
         * Volatile so a change made on one thread is seen by noteOn and noteOff on another without
         * locking.
         */
        private volatile boolean silent;
        private volatile SamplerListener listener;

        EngineSampler(PelroFen engine, NativeSynth[] synths) {
            this.engine = engine;
            this.synths = synths;
        }

        @Override
        public void noteOn(int slot, int note, float velocity, boolean hold) {
            // Silent or out-of-range slots sound nothing, but the listener below is still told of
            // the note.
            if (!silent && slot >= 0 && slot < synths.length) {
                if (synths[slot] != null) {
                    synths[slot].playNote(slot, note, velocity, hold);
                } else {
                    // 0x90 is the MIDI note-on status with the slot as channel; velocity 0..1
                    // scales to 0..127, so 0.5 becomes round(63.5) = 64.
                    engine.playMidiMessage(0x90 | slot, note, Math.round(velocity * 127));
                }
            }
            // Read once into a local so a concurrent setListener(null) cannot clear it between the
            // check and the call.
            SamplerListener l = listener;
            if (l != null) {
                // The listener takes the note before the slot.
                l.onNoteOn(note, slot, velocity, hold);
            }
        }

        @Override
        public void noteOff(int slot, int note) {
            if (!silent && slot >= 0 && slot < synths.length) {
                if (synths[slot] != null) {
                    synths[slot].stopNote(slot, note);
                } else {
                    // 0x80 is the MIDI note-off status on the slot's channel.
                    engine.stopMidiNote(0x80 | slot, note);
                }
            }
            SamplerListener l = listener;
            if (l != null) {
                l.onNoteOff(note, slot);
            }
        }

        @Override
        public void setSustain(boolean sustain) {
            // Sustain goes to every addon synth and to the engine, whatever the slots hold.
            for (NativeSynth synth : synths) {
                if (synth != null) {
                    synth.setSustain(sustain);
                }
            }
            engine.setSustain(sustain);
            SamplerListener l = listener;
            if (l != null) {
                l.onSustainChanged(sustain);
            }
        }

        @Override
        public void setSilent(boolean silent) {
            this.silent = silent;
        }

        @Override
        public void stopAll() {
            // Stops sound only; unlike the note calls, the listener hears nothing.
            for (NativeSynth synth : synths) {
                if (synth != null) {
                    synth.silence();
                }
            }
            engine.silenceAllMidi();
        }

        @Override
        public void release() {
            // Releases only the per-slot synths; the engine itself is not released here.
            for (NativeSynth synth : synths) {
                if (synth != null) {
                    synth.release();
                }
            }
        }

        @Override
        public void setListener(SamplerListener listener) {
            this.listener = listener;
        }

        @Override
        public void tune(int concertPitch) {
            engine.tune(concertPitch);
        }
    }
}
