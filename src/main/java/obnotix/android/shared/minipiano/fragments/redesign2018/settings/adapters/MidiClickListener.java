/*
 * Click handler for a MIDI row's action view: it asks the adapter's host to play the row's file
 * with the flag true, where FileClickListener passes false, then refresh that file.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.adapters;

import android.view.View;

import obnotix.android.shared.saf.DocumentFile;

final class MidiClickListener implements View.OnClickListener {

    final MidiListAdapter adapter;
    final DocumentFile file;

    MidiClickListener(MidiListAdapter adapter, DocumentFile file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public final void onClick(View v) {

        // Play the sound file
        adapter.host.playRecording(file, true);

        // Refresh the recording
        adapter.host.refreshRecording(file);
    }
}
