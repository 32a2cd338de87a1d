/*
 * Adds to the multi-touch handler a factory for NoteInputListener objects that drive the same
 * TouchPiano by note number instead of by touch. Each listener method forwards to the piano and
 * catches and logs any exception, so callers feeding notes in never get an exception back.
 */
package obnotix.android.shared.visualpiano.implementations.pianos;

import java.util.ArrayList;

import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.visualpiano.RegionManager;
import obnotix.android.shared.visualpiano.abstracts.NoteInputListener;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;

public final class MultiTouchNoteHandler extends MultiTouchHandler {
    /**
     * Listeners compare equal and hash alike when they wrap the same piano, even though
     * createNoteInputListener builds a new one on each call.
     */
    final class PianoNoteListener implements NoteInputListener {
        private TouchPiano piano;

        public PianoNoteListener(TouchPiano piano) {
            this.piano = piano;
        }

        @Override
        public final int hashCode() {
            try {
                return this.piano.hashCode();
            } catch (Exception e) {
                e.printStackTrace();
                Reporter.logThrowable(e);
            }
            // 0 is the fallback hash when reading the piano's hash fails.
            return 0;
        }

        @Override
        public final boolean equals(Object obj) {
            try {
                if (obj instanceof PianoNoteListener) {
                    PianoNoteListener other = ((PianoNoteListener)obj);
                    return this.piano.equals(other.piano);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Reporter.logThrowable(e);
            }
            return false;
        }

        @Override
        public final void setSustain(boolean isSustained) {
            try {
                this.piano.setSustain(isSustained);
            } catch (Exception e) {
                e.printStackTrace();
                Reporter.logThrowable(e);
            }
        }

        @Override
        public final void releaseKey(int key) {
            try {
                // A note number with no key on the keyboard is ignored by releaseKeyByNote.
                piano.releaseKeyByNote(key);
            } catch (Exception e) {
                e.printStackTrace();
                Reporter.logThrowable(e);
            }
        }
        @Override
        public final void pressKey(int key, float amount, boolean fromTouch) {
            try {
                piano.pressKeyByNote(key, amount, fromTouch);
            } catch (Exception e) {
                e.printStackTrace();
                Reporter.logThrowable(e);
            }
        }
        @Override
        public final void releaseAllKeys() {
            try {
                RegionManager keyManager = this.piano.getKeyContainer();
                if (keyManager != null) {
                    // Walks a copy of the active keys rather than the live collection while each
                    // key is released.
                    ArrayList<PianoKey> activeKeys = new ArrayList<PianoKey>(keyManager.getActiveKeys());
                    for (PianoKey key : activeKeys) {
                        this.piano.releaseKey(key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Reporter.logThrowable(e);
            }
        }
    }

    public MultiTouchNoteHandler(TouchPiano piano) {
        super(piano);
    }

    public final PianoNoteListener createNoteInputListener() {
        // A new object on each call; it holds the piano, not this handler.
        return new PianoNoteListener(this.piano);
    }
}
