package obnotix.android.shared.minipiano.songs.dialog;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

import app.midi.InstrumentScanner;
import obnotix.android.shared.minipiano.AppResources;

/**
 * Song row that adds a "new" badge to the base row.
 */
public final class SongItemViewHolder2 extends SongItemViewHolder {
    public static final int STABLE_VERSION = 8;
    /**
     * Looked up once per holder. The layout must contain AppResources.Id.badge, or bind throws a
     * NullPointerException.
     */
    private final TextView badgeView = (TextView) this.itemView.findViewById(AppResources.Id.badge);

    public SongItemViewHolder2(View view, Map<String, ? extends InstrumentScanner> map) {
        super(view, map);
    }

    @Override // obnotix.android.shared.minipiano.songs.dialog.SongItemViewHolder
    public final String describe(SongListingItem songListingItem) {
        String title = songListingItem.getSong().getTitle();
        return title;
    }

    @Override // obnotix.android.shared.minipiano.songs.dialog.SongItemViewHolder
    public final void bind(SongListingItem songListingItem, SongSelectionListener songSelectionListener) {
        super.bind(songListingItem, songSelectionListener);
        // 0 is View.VISIBLE and 8 is View.GONE. Both branches set visibility so a recycled holder
        // never keeps a badge from an earlier song.
        this.badgeView.setVisibility(songListingItem.getSong().isNew() ? 0 : 8);
    }
}
