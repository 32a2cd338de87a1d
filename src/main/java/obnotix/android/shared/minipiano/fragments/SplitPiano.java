/*
 * Drives two pianos as one PianoControl. On each key lookup or key-state change it reads the
 * keyboard mode from PianoPreferences. In per-keyboard mode, index 0 goes to the first piano and
 * any other index to the second; otherwise lookups use the first piano and key presses are
 * mirrored to both by note number. Sustain, redraw and release calls go to both pianos in every
 * mode.
 */
package obnotix.android.shared.minipiano.fragments;

import org.koin.java.KoinJavaComponent;

import obnotix.android.shared.minipiano.fragments.redesign2018.settings.KeyboardMode;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.android.shared.visualpiano.implementations.pianos.PianoControl;

public final class SplitPiano implements PianoControl {
    PianoPreferences preferences;
    PianoControl firstPiano;
    PianoControl secondPiano;

    public SplitPiano(PianoControl firstPiano, PianoControl secondPiano) {
        // Taken from the global Koin instance, so Koin must be started before a SplitPiano is
        // built.
        this.preferences = (PianoPreferences) KoinJavaComponent.get(PianoPreferences.class);
        this.firstPiano = firstPiano;
        this.secondPiano = secondPiano;
    }

    @Override // obnotix.android.shared.visualpiano.implementations.pianos.PianoControl
    public final boolean containsKey(PianoKey pianoKey) {
        // Reports every key as contained, without asking either piano.
        return true;
    }

    @Override // obnotix.android.shared.visualpiano.implementations.pianos.PianoControl
    public final PianoKey getKeyAt(int index, int note) {
        PianoControl pianoControl = this.firstPiano;
        // The mode is read on each call, so a change in the preferences takes effect from the next
        // call on.
        if (this.preferences.getKeyboardMode() == KeyboardMode.PerKeyboard) {
            pianoControl = index == 0 ? this.firstPiano : this.secondPiano;
        }
        return pianoControl.getKeyAt(index, note);
    }

    @Override // obnotix.android.shared.visualpiano.implementations.pianos.PianoControl
    public final void setKeyState(int index, PianoKey pianoKey, boolean pressed) {
        // Calls with a null key, or with a key that has no note, do nothing.
        if (pianoKey != null && pianoKey.getNote() != null) {
            if (this.preferences.getKeyboardMode() == KeyboardMode.PerKeyboard) {
                PianoControl pianoControl = index == 0 ? this.firstPiano : this.secondPiano;
                pianoControl.setKeyState(index, pianoKey, pressed);
                return;
            }
            // Each piano is asked for its own key with the same note number, so pressing note 60
            // sets the note-60 key on both.
            PianoKey firstKey = this.firstPiano.getKeyAt(index, pianoKey.getNote().getNumber());
            this.firstPiano.setKeyState(index, firstKey, pressed);
            PianoKey secondKey = this.secondPiano.getKeyAt(index, pianoKey.getNote().getNumber());
            this.secondPiano.setKeyState(index, secondKey, pressed);
        }
    }

    @Override // obnotix.android.shared.visualpiano.implementations.pianos.PianoControl
    public final void postInvalidate() {
        this.firstPiano.postInvalidate();
        this.secondPiano.postInvalidate();
    }

    @Override // obnotix.android.shared.visualpiano.implementations.pianos.PianoControl
    public final void setSustain(boolean isSustained) {
        this.firstPiano.setSustain(isSustained);
        this.secondPiano.setSustain(isSustained);
    }

    @Override // obnotix.android.shared.visualpiano.implementations.pianos.PianoControl
    public final void releaseAllKeys() {
        this.firstPiano.releaseAllKeys();
        this.secondPiano.releaseAllKeys();
    }
}
