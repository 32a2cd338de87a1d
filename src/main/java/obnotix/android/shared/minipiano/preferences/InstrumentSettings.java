/*
 * A thin view over PianoPreferences: get and set forward to the primary instrument slot. Changes
 * through either object show in both, and an unset slot yields DEFAULT_INSTRUMENT.
 */
package obnotix.android.shared.minipiano.preferences;

/**
 * The chosen instrument (addon index or GM program), kept as the primary instrument of the app's
 * preferences.
 */
public final class InstrumentSettings {

    private final PianoPreferences preferences;

    public InstrumentSettings(PianoPreferences preferences) {
        this.preferences = preferences;
    }

    public int getInstrument() {
        return preferences.getPrimaryInstrument();
    }

    public void setInstrument(int instrument) {
        preferences.setPrimaryInstrument(instrument);
    }
}
