/*
 * A callback interface that a MIDI input source drives: note on with channel, note and velocity;
 * note off; and sustain changes.
 */
package sound.engine.playback.midi.input.listener;

/**
 * Receives notes and the sustain pedal from a MIDI input device.
 */
public interface MidiInputListener {

    /**
     * @param velocity 0..1
     */
    void noteOn(int channel, int note, float velocity, boolean flag);

    void noteOff(int channel, int note);

    void setSustain(boolean sustain);
}
