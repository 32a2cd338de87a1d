/*
 * Abstract receiver of a sampler's notes and sustain changes; its note methods take the note
 * before the slot, the reverse of Sampler's order.
 */
package audio.sampler.engine.core.api;

/**
 * Told what a sampler plays.
 */
public abstract class SamplerListener {

    public abstract void onSustainChanged(boolean sustain);

    /** A note stopped on a slot. */
    public abstract void onNoteOff(int note, int slot);

    /** A note started on a slot with the given velocity (0..1) and hold flag. */
    public abstract void onNoteOn(int note, int slot, float velocity, boolean hold);
}
