/*
 * Pairs a MIDI file with its instrument scan. The scan is null until MidiListAdapter's background
 * pass parses the file, and it stays null if that parse fails.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.midi.InstrumentScanner;

import obnotix.android.shared.saf.DocumentFile;

/**
 * A MIDI list item.
 */
public final class MidiEntry {

    @NonNull
    DocumentFile file;

    @Nullable
    InstrumentScanner midi;

    public MidiEntry(@NonNull DocumentFile file) {
        super();
        this.file = file;
    }
}
