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

import sound.engine.playback.midi.input.listener.MidiEventListener2;
import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.minipiano.PianoSettings;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;

/**
 * Parses incoming MIDI bytes and forwards note and sustain events to the listener.
 */
public final class MidiInputReceiver extends MidiReceiver {

    private PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);

    private MidiEventListener2 listener;

    public MidiInputReceiver(MidiEventListener2 listener) {
        this.listener = listener;
    }

    @Override
    public final void onSend(byte[] data, int offset, int count, long timestamp) throws IOException {
        // Copies exactly count bytes from offset, so the stream ends where this message ends.
        byte[] dat = new byte[count];
        for (int i = 0; i < count; i++) dat[i] = data[offset+i];

        InputStream istream = new ByteArrayInputStream(dat);

        MidiEvent mevent = null;

        try {
            // Delta and tick are passed as 0; timestamp is unused. A parse failure is reported and
            // leaves mevent null, so nothing is dispatched.
            mevent = MidiEvent.parseEvent(0, 0, istream);

        } catch (Exception ex) {
            Reporter.logThrowable(ex);
        }

        while (mevent != null) {

            Class mevent_c = mevent.getClass();

            if (mevent_c == NoteOn.class) {
                NoteOn note = (NoteOn) mevent;

                // In MIDI, a note-on with velocity 0 means note-off.
                if(note.getVelocity() == 0) {
                    listener.noteOff(note.getChannel(), note.getNoteValue());
                } else {
                    float vel = 1.0f;

                    if(PianoSettings.deviceManager.isVelocityEnabled())
                        vel = note.getVelocity() / 127.0f;

                    listener.noteOn(note.getChannel(), note.getNoteValue(), vel, preferences.getNoteLength());
                }

            } else if (mevent_c == NoteOff.class) {
                NoteOff note = (NoteOff) mevent;
                listener.noteOff(note.getChannel(), note.getNoteValue());

            } else if (mevent_c == Controller.class) {
                Controller control = (Controller) mevent;
                // Controller 64 is the sustain pedal. Values 64–127 mean down and 0–63 mean up.
                if (control.getControllerType() == 64) {
                    listener.setSustain(control.getValue() >= 64);
                }
            }

            try {
                // Keeps parsing while bytes remain, so a packet holding several messages
                // dispatches each one. An error mid-packet drops the rest of the packet.
                if (istream.available() > 0) {
                    mevent = MidiEvent.parseEvent(0, 0, istream);

                } else {
                    mevent = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mevent = null;
            }
        }
    }
}
