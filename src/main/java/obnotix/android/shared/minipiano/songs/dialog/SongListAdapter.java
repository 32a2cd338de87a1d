/*
 * Supplies the song list's rows and leaves all data and behaviour to SongAdapterBase. Each row
 * inflates item_song and is bound through a SongSubtitleViewHolder, so its subtitle lists the
 * song's instruments.
 */
package obnotix.android.shared.minipiano.songs.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import kotlinx.coroutines.flow.StateFlow;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.songs.SongSortOrder;

public final class SongListAdapter
    extends SongAdapterBase {
  public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Inflated against the parent for its layout params but not attached; RecyclerView attaches it
    // itself.
    final View itemView = LayoutInflater.from(getContext())
        .inflate(AppResources.Layout.item_song, parent, false);
    return new SongSubtitleViewHolder(getContext(),
  itemView,
  (Map) getSongDetails());
  }

  public SongListAdapter(@NonNull Context context,
                         @NonNull LifecycleOwner parentLifecycle,
                         @NonNull List<? extends SongListingItem> items,
                         @NonNull StateFlow<? extends SongSortOrder> sortOrderStateFlow,
                         @NonNull StateFlow<Boolean> adFreeStateFlow) {
    super(context, parentLifecycle, items, sortOrderStateFlow, adFreeStateFlow);
  }
}
