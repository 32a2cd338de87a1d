/*
 * Process-wide mutable static settings read by the piano UI and MIDI code. They hold mode
 * constants, default and full note ranges, the touch key type, the touch flag and the active MIDI
 * DeviceManager.
 */
package obnotix.android.shared.minipiano;

import obnotix.music.theory.Note;
import obnotix.android.shared.minipiano.midi.devices.DeviceManager;
import obnotix.android.shared.visualpiano.implementations.pianos.TouchPiano;

public final class PianoSettings {

    public static final class PianoMode {

        public static final int Basic = 1;
        public static final int Highres = 2;
        /**
         * values() returns a clone, so callers cannot alter this array.
         */
        private static final int[] allModes = new int[]{1, 2};

        public static int[] values() {
            return allModes.clone();
        }

        protected PianoMode() {
        }

    }

    public static int pianoMode = PianoMode.Highres;

    public static Note defaultStartNote = Note.parse("C4");
    public static Note defaultEndNote = Note.parse("C5");

    /**
     * A0 to C8 spans a standard 88-key keyboard.
     */
    public static Note lowestNote = Note.parse("A0");
    public static Note highestNote = Note.parse("C8");

    public static TouchPiano.KeyType touchPianoType = TouchPiano.KeyType.HighRes;

    public static boolean touchEnabled = false;
    /**
     * Stays null until assigned elsewhere. MidiInputReceiver dereferences it for every note-on
     * with nonzero velocity.
     */
    public static DeviceManager deviceManager = null;

}
