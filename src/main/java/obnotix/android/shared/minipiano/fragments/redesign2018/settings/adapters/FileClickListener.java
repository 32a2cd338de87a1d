/*
 * Click handler for a recording row's action view: it asks the adapter's host to play the row's
 * file with the flag false, then refresh that file. MidiClickListener passes true instead.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.adapters;

import android.view.View;

import obnotix.android.shared.saf.DocumentFile;

final class FileClickListener implements View.OnClickListener {

    final FileListAdapter adapter;
    final DocumentFile file;

    FileClickListener(FileListAdapter adapter, DocumentFile file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public final void onClick(View v) {

        // Play the sound file
        adapter.host.playRecording(file, false);

        // Refresh the recording
        adapter.host.refreshRecording(file);
    }
}
