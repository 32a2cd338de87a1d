/*
 * Immutable value that only code in app.midi can create, since the constructor is package-private.
 */
package app.midi;

/**
 * The instrument one part of a MIDI file plays: a General MIDI program, or, for a sampled (addon)
 * instrument, the addon's index.
 */
public final class MidiChannel {

    /**
     * InstrumentScanner fills it from a ProgramChange or, for a sampled track, from the number
     * parsed out of the instrument name.
     */
    private final int program;
    private final boolean sampled;

    MidiChannel(int program, boolean sampled) {
        this.program = program;
        this.sampled = sampled;
    }

    /** True for a sampled addon instrument, which only the sampler can play. */
    public boolean isSampled() {
        return sampled;
    }

    public int getProgram() {
        return program;
    }
}
