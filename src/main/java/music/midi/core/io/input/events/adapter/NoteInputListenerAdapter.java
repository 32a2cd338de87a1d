/*
 * Wraps one NoteInputListener so it can be registered as a MidiInputListener: note-on presses a
 * key with velocity and flag, note-off releases it, sustain passes through and reset releases all
 * keys.
 */
package music.midi.core.io.input.events.adapter;

import obnotix.android.shared.visualpiano.abstracts.NoteInputListener;
import sound.engine.playback.midi.input.listener.MidiInputListener;

/**
 * Turns MIDI note events into key presses on a NoteInputListener. The channel is dropped. Two
 * adapters are equal when their listeners are, so a listener can be removed with a new adapter.
 */
public final class NoteInputListenerAdapter implements MidiInputListener {

    private final NoteInputListener listener;

    public NoteInputListenerAdapter(NoteInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void noteOn(int channel, int note, float velocity, boolean flag) {
        // The flag is passed unchanged as pressKey's third argument.
        listener.pressKey(note, velocity, flag);
    }

    @Override
    public void noteOff(int channel, int note) {
        listener.releaseKey(note);
    }

    @Override
    public void setSustain(boolean sustain) {
        listener.setSustain(sustain);
    }

    public void reset() {
        listener.releaseAllKeys();
    }

    @Override
    public boolean equals(Object o) {
        // Any other type, null included, is unequal.
        return o instanceof NoteInputListenerAdapter && listener.equals(((NoteInputListenerAdapter) o).listener);
    }

    @Override
    public int hashCode() {
        // Matches equals, so hash-based lookups find an adapter by its listener.
        return listener.hashCode();
    }
}
