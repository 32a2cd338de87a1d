/*
 * Supplies the row view for the song list dialog. SongAdapterBase does the sorting, scanning and
 * binding. Each new holder gets the adapter's scan map itself, the same map the background scan
 * fills in.
 */
package obnotix.android.shared.minipiano.songs.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlinx.coroutines.flow.StateFlow;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.songs.SongSortOrder;

/**
 * Adapter for the song list dialog. List state, sort order and loop handling live in
 * SongAdapterBase; this class only supplies the row view.
 */
public final class BadgedSongListAdapter extends SongAdapterBase {

    public BadgedSongListAdapter(Context context, LifecycleOwner lifecycleOwner, List<? extends SongListingItem> items,
        StateFlow<? extends SongSortOrder> sortOrder, StateFlow<Boolean> ascending) {
        super(context, lifecycleOwner, items, sortOrder, ascending);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot must stay false, because RecyclerView attaches the row itself and a view
        // that already has a parent cannot be added again.
        View itemView = LayoutInflater.from(getContext()).inflate(AppResources.Layout.songListItem, parent, false);
        // All holders share the one map, so scan results stored after a holder is made are still
        // in the map that holder was given.
        return new BadgedSongViewHolder(itemView, getInstruments());
    }
}
