/*
 * Fans out note, pedal and reset calls to a copy-on-write list of adapters, each turning them into
 * key presses on one NoteInputListener.
 */
package music.midi.core.io.input.events;

import java.util.concurrent.CopyOnWriteArrayList;

import music.midi.core.io.input.events.adapter.NoteInputListenerAdapter;
import sound.engine.playback.midi.input.listener.MidiInputListener;

/**
 * Hands every incoming note and pedal event on to all registered receivers. Events arrive on the
 * MIDI threads while receivers are added and removed on the main thread.
 */
public final class MidiEventDispatcher implements MidiInputListener {

    /**
     * Iteration works on a snapshot, so adding or removing a receiver during dispatch neither
     * throws nor changes the running loop.
     */
    private final CopyOnWriteArrayList<NoteInputListenerAdapter> receivers = new CopyOnWriteArrayList<>();

    /** A receiver equal to one already registered is not added twice. */
    public void addReceiver(NoteInputListenerAdapter receiver) {
        // Uses adapter equality, which compares the wrapped listeners.
        receivers.addIfAbsent(receiver);
    }

    public void removeReceiver(NoteInputListenerAdapter receiver) {
        // A new adapter around the same listener removes the registered one, since removal also
        // uses equals.
        receivers.remove(receiver);
    }

    @Override
    public void noteOn(int channel, int note, float velocity, boolean flag) {
        for (NoteInputListenerAdapter receiver : receivers) {
            receiver.noteOn(channel, note, velocity, flag);
        }
    }

    @Override
    public void noteOff(int channel, int note) {
        for (NoteInputListenerAdapter receiver : receivers) {
            receiver.noteOff(channel, note);
        }
    }

    @Override
    public void setSustain(boolean sustain) {
        for (NoteInputListenerAdapter receiver : receivers) {
            receiver.setSustain(sustain);
        }
    }

    /** Lifts the pedal and releases every held key, e.g. after the device went away. */
    public void reset() {
        for (NoteInputListenerAdapter receiver : receivers) {
            // Each receiver gets the pedal release before its keys are released.
            receiver.setSustain(false);
            receiver.reset();
        }
    }
}
