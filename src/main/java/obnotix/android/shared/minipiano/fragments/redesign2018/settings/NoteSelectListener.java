/*
 * TransposeSettingsFragment gives its adapter a listener that animates the picker to the tapped
 * row.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

/**
 * Told when a row of the transpose picker is tapped.
 */
public interface NoteSelectListener {
    void onNoteSelected(TransposeLabel item);
}
