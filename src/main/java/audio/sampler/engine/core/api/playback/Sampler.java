/*
 * Interface that callers play notes through by slot; EngineSampler in SamplerFactory and
 * MidiEventListener implement it.
 */
package audio.sampler.engine.core.api.playback;

import audio.sampler.engine.core.api.SamplerListener;

/**
 * A sampler with two instrument slots (0 and 1) that notes are played on.
 */
public interface Sampler {

    /**
     * velocity runs 0..1, the range SamplerListener.onNoteOn documents; EngineSampler scales it to
     * 0..127 for General MIDI slots.
     */
    void noteOn(int slot, int note, float velocity, boolean hold);

    void noteOff(int slot, int note);

    void setSustain(boolean sustain);

    /** A silent sampler reports notes to its listener but does not sound them. */
    void setSilent(boolean silent);

    /** Silences every sounding note. */
    void stopAll();

    /** Frees the slots; the sampler is unusable afterwards. */
    void release();

    void setListener(SamplerListener listener);

    /** Tunes the sampler to the given concert pitch of A4 in Hz. */
    void tune(int concertPitch);
}
