package obnotix.android.shared.visualpiano.implementations.pianos;

import obnotix.android.shared.visualpiano.abstracts.PianoKey;

/**
 * TouchPiano implements this, and its getKeyAt and setKeyState ignore the pointer id.
 */
public interface PianoControl {
    PianoKey getKeyAt(int pointerId, int note);
    void setKeyState(int pointerId, PianoKey key, boolean pressed);
    void releaseAllKeys();
    void setSustain(boolean isSustained);
    boolean containsKey(PianoKey key);
    void postInvalidate();
}
