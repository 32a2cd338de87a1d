package app.midi;

/**
 * The instrument one part of a MIDI file plays: a General MIDI program, or, for a sampled (addon)
 * instrument, the addon's index.
 */
public final class MidiChannel {

    private final int program;
    private final boolean drum;

    MidiChannel(int program, boolean drum) {
        this.program = program;
        this.drum = drum;
    }

    /** True for a sampled addon instrument, which only the sampler can play. */
    public boolean isDrum() {
        return drum;
    }

    public int getProgram() {
        return program;
    }
}
