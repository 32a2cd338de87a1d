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
public final class SongListAdapter2 extends SongAdapterBase {

    public SongListAdapter2(Context context, LifecycleOwner lifecycleOwner, List<? extends SongListingItem> list,
        StateFlow<? extends SongSortOrder> stateFlow, StateFlow<Boolean> stateFlow2) {
        super(context, lifecycleOwner, list, stateFlow, stateFlow2);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot must stay false, because RecyclerView attaches the row itself and a view
        // that already has a parent cannot be added again.
        View inflate = LayoutInflater.from(getContext()).inflate(AppResources.Layout.songListItem, viewGroup, false);
        return new SongItemViewHolder2(inflate, getInstruments());
    }
}
