/*
 * Holds the views of one recording card and sends a click on the whole card to the host's
 * recording menu. FileListAdapter and MidiListAdapter fill the text fields and set the action
 * view's listener on every bind, so a reused holder shows the current row.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import obnotix.android.shared.minipiano.binding.ItemCardBinding;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.RecordingsFragment;

/**
 * View holder implementation for recording list elements.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {

    View rootView;
    TextView titleView;
    TextView durationView;
    TextView sizeView;
    ImageView iconView;
    TextView statusView;

    View actionView;

    @NonNull
    private final RecordingsFragment host;

    public ItemViewHolder(@NonNull RecordingsFragment host, ItemCardBinding binding) {
        super(binding.getRootView());
        this.host = host;

        // Map views
        rootView = binding.getRootView();
        // The binding's field names differ from the roles used here. The footer shows the file
        // name, the title shows the duration and the subtitle shows the size, or the instrument
        // list in the MIDI adapter. The detail view is the status flag that FileListAdapter shows
        // only for files that pass the ringtone check.
        titleView = binding.footer;
        durationView = binding.title;
        sizeView = binding.subtitle;
        actionView = binding.iconContainer;
        iconView = binding.icon;
        statusView = binding.detail;

        // Add listeners
        rootView.setOnClickListener(
                    v -> {
                        // getAdapterPosition() is called on each click rather than captured here, because holders
                        // are reused for other rows.
                        host.showRecordingMenu(
                                rootView, getAdapterPosition()
                        );

                    }
                );
    }
}
