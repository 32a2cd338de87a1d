/*
 * Receives the tapped TuningLabel row itself and leaves storing any value to the listener.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

/**
 * Told when a row of the concert pitch picker is tapped.
 */
public interface PitchSelectionListener {
    void onPitchSelected(TuningLabel item);
}
