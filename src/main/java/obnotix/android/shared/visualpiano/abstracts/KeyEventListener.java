/*
 * Each press carries its velocity and whether a touch caused it.
 */
package obnotix.android.shared.visualpiano.abstracts;

/**
 * Receives the keys a TouchPiano presses and releases, and its sustain changes.
 */
public interface KeyEventListener {

    void onKeyPressed(PianoKey key, float velocity, boolean fromTouch);

    void onKeyReleased(PianoKey key);

    void onSustainChanged(boolean isSustained);
}
