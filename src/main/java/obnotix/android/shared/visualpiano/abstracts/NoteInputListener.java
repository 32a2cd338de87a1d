/*
 * Keys are addressed by int number; releaseAllKeys clears every held key at once.
 */
package obnotix.android.shared.visualpiano.abstracts;

/**
 * Plays a keyboard by note number, for input that does not come from touch.
 */
public interface NoteInputListener {

    void pressKey(int key, float amount, boolean fromTouch);

    void releaseKey(int key);

    void setSustain(boolean isSustained);

    void releaseAllKeys();
}
