/*
 * Wraps one PlayableSong as a list row. It exposes the song's title for sorting and its key for
 * the scan map.
 */
package obnotix.android.shared.minipiano.songs.dialog;

import obnotix.android.shared.minipiano.songs.PlayableSong;

/**
 * One row of a song list.
 */
public final class SongListingItem {

    private final PlayableSong song;

    public SongListingItem(PlayableSong song) {
        this.song = song;
    }

    public PlayableSong getSong() {
        return song;
    }

    /** The song title, by which rows are sorted. */
    public String getLabel() {
        return song.getSongTitle();
    }

    /**
     * The key SongAdapterBase uses to store this song's scan.
     */
    public String getKey() {
        return song.getKey();
    }
}
