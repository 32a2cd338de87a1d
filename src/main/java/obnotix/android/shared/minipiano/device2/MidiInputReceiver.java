/*
 * Copies the received slice into its own array and reads it through a stream. Events are parsed
 * one after another until the stream is empty or a parse fails. Each event goes to the listener by
 * its exact class: note-on (with velocity 0 treated as note-off), note-off, and controller 64 as
 * sustain.
 */
package obnotix.android.shared.minipiano.device2;

import android.media.midi.MidiReceiver;

import com.leff_shadowed.midi.event.Controller;
import com.leff_shadowed.midi.event.MidiEvent;
import com.leff_shadowed.midi.event.NoteOff;
import com.leff_shadowed.midi.event.NoteOn;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.koin.java.KoinJavaComponent;

import sound.engine.playback.midi.input.listener.MidiInputListener;
import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.minipiano.PianoSettings;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;

/**
 * Parses incoming MIDI bytes and forwards note and sustain events to the listener.
 */
public final class MidiInputReceiver extends MidiReceiver {

    /**
     * Resolved from Koin when the receiver is constructed, not on each message.
     */
    private PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);

    private MidiInputListener listener;

    public MidiInputReceiver(MidiInputListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onSend(byte[] data, int offset, int count, long timestamp) throws IOException {
        byte[] message = new byte[count];
        // Copying only count bytes from offset means the parser never reads bytes outside this
        // message.
        for (int i = 0; i < count; i++) message[i] = data[offset+i];

        InputStream stream = new ByteArrayInputStream(message);

        MidiEvent event = null;

        try {
            // Delta and tick are passed as 0; timestamp is unused. A parse failure is reported and
            // leaves event null, so nothing is dispatched.
            event = MidiEvent.parseEvent(0, 0, stream);

        } catch (Exception ex) {
            Reporter.logThrowable(ex);
        }

        while (event != null) {

            // Exact class comparison, so a subclass of these event types would be ignored.
            Class eventClass = event.getClass();

            if (eventClass == NoteOn.class) {
                NoteOn note = (NoteOn) event;

                // By MIDI convention, a note-on with velocity 0 acts as a note-off.
                if(note.getVelocity() == 0) {
                    listener.noteOff(note.getChannel(), note.getNoteValue());
                } else {
                    float velocity = 1.0f;

                    // Example: velocity 64 gives 64/127 ≈ 0.504. With velocity disabled, every
                    // note plays at 1.0.
                    if(PianoSettings.deviceManager.isVelocityEnabled())
                        velocity = note.getVelocity() / 127.0f;

                    listener.noteOn(note.getChannel(), note.getNoteValue(), velocity, preferences.getNoteLength());
                }

            } else if (eventClass == NoteOff.class) {
                NoteOff note = (NoteOff) event;
                listener.noteOff(note.getChannel(), note.getNoteValue());

            } else if (eventClass == Controller.class) {
                Controller control = (Controller) event;
                // Controller 64 is the sustain pedal. Values 64–127 mean down, so 63 releases it
                // and 64 holds it.
                if (control.getControllerType() == 64) {
                    listener.setSustain(control.getValue() >= 64);
                }
            }

            try {
                // A parse failure here is only printed, not reported, and any bytes left in the
                // message are dropped.
                if (stream.available() > 0) {
                    event = MidiEvent.parseEvent(0, 0, stream);

                } else {
                    event = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                event = null;
            }
        }
    }
}
