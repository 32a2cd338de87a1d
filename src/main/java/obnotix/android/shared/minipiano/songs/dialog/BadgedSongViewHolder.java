/*
 * A song list row that shows the base row's content plus a badge for songs flagged as new, and
 * names the row by the song's title. bind lets the base class fill the row first and then sets the
 * badge. The scan map is passed straight through to the base row.
 */
package obnotix.android.shared.minipiano.songs.dialog;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

import app.midi.InstrumentScanner;
import obnotix.android.shared.minipiano.AppResources;

/**
 * Song row that adds a "new" badge to the base row.
 */
public final class BadgedSongViewHolder extends SongItemViewHolder {
    /**
     * Looked up once per holder. The layout must contain AppResources.Id.badge, or bind throws a
     * NullPointerException.
     */
    private final TextView badgeView = (TextView) this.itemView.findViewById(AppResources.Id.badge);

    public BadgedSongViewHolder(View view, Map<String, ? extends InstrumentScanner> songDetails) {
        super(view, songDetails);
    }

    @Override // obnotix.android.shared.minipiano.songs.dialog.SongItemViewHolder
    public final String describe(SongListingItem songListingItem) {
        // Uses the song's getTitle, not the getLabel value that SongListingItem sorts rows by.
        return songListingItem.getSong().getTitle();
    }

    @Override // obnotix.android.shared.minipiano.songs.dialog.SongItemViewHolder
    public final void bind(SongListingItem songListingItem, SongSelectionListener songSelectionListener) {
        super.bind(songListingItem, songSelectionListener);
        // Both branches set visibility so a recycled holder
        // never keeps a badge from an earlier song.
        this.badgeView.setVisibility(songListingItem.getSong().isNew() ? View.VISIBLE : View.GONE);
    }
}
