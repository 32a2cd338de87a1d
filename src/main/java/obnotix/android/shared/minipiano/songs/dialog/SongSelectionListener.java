/*
 * Set on SongAdapterBase, which passes it to every row it binds.
 */
package obnotix.android.shared.minipiano.songs.dialog;

/**
 * Told when a song row is tapped.
 */
public interface SongSelectionListener {

    void onSongSelected(SongListingItem songListingItem);
}
