package audio.sampler.engine.core.api;

/**
 * Told what a sampler plays.
 */
public abstract class MidiMessage {

    public abstract void onSustainChanged(boolean sustain);

    /** A note stopped on a slot. */
    public abstract void onKeyAction(int note, int slot);

    /** A note started on a slot with the given velocity (0..1) and hold flag. */
    public abstract void onPlaybackPosition(int note, int slot, float velocity, boolean hold);
}
