/*
 * Plays one song preview at a time through SynthPlayer and publishes the playing song in
 * currentSong. startPreview always stops the current player first. Calling it again with the song
 * that is already current therefore acts as a toggle and leaves nothing playing. The completion
 * callback clears currentSong only while that song is still current. Every method and the callback
 * lock this instance, so they do not interleave.
 */
package obnotix.android.shared.minipiano.songs.dialog;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Intrinsics;

import app.player.SynthPlayer;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.songs.PlayableSong;

public final class SongPreviewPlayer {
    private final Context context;
    private MutableLiveData<PlayableSong> currentSong;
    private final PianoPreferences preferences;
    private SynthPlayer previewPlayer;

    public SongPreviewPlayer(Context context, PianoPreferences pianoPreferences) {
        this.context = context;
        this.preferences = pianoPreferences;
        this.currentSong = new MutableLiveData<>();
    }

    public final MutableLiveData<PlayableSong> getCurrentSong() {
        return this.currentSong;
    }

    /**
     * Exceptions from stop are printed and ignored. currentSong is always cleared with setValue,
     * which LiveData allows only on the main thread, so this method and startPreview must run
     * there.
     */
    public final synchronized void stopPreview() {
        try {
            SynthPlayer synthPlayer = this.previewPlayer;
            if (synthPlayer != null) {
                synthPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.currentSong.setValue(null);
    }

    public final synchronized void startPreview(PlayableSong playableSong, boolean withSongInstruments) {
        // Computed before stopPreview clears currentSong. For example, previewing song A while A
        // is current gives false, so A is stopped and not restarted.
        boolean otherSong = !Intrinsics.areEqual(playableSong, this.currentSong.getValue());
        stopPreview();
        if (otherSong) {
            try {
                // When withSongInstruments is true, the two-argument constructor is used and the
                // sustain preference is not passed.
                if (withSongInstruments) {
                    this.previewPlayer = new SynthPlayer(this.context, playableSong.getSource());
                } else {
                    this.previewPlayer = new SynthPlayer(this.context, playableSong.getSource(), this.preferences.isSustainEnabled());
                }
                // Posted, not set, so a getValue right after this call can still return null until
                // the main thread delivers it.
                this.currentSong.postValue(playableSong);
                SynthPlayer synthPlayer = this.previewPlayer;
                if (synthPlayer != null) {
                    synthPlayer.setOnCompletionListener(mediaPlayer -> clearIfCurrent(this, playableSong, mediaPlayer));
                }
                SynthPlayer synthPlayer2 = this.previewPlayer;
                if (synthPlayer2 != null) {
                    synthPlayer2.start();
                }
                // Reported as "preview", which recordSongAction does not log, though it still runs
                // its flush.
                SongListFragment.companion.recordSongAction("preview", playableSong);
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing plays, so no song is current.
                this.currentSong.postValue(null);
            }
        }
    }

    /**
     * Completion callback for a player: it clears currentSong only if it still holds the song this
     * player was started for. This keeps an older player's completion from clearing a newer
     * preview.
     */
    private static final void clearIfCurrent(SongPreviewPlayer songPreviewPlayer, PlayableSong playableSong, MediaPlayer mediaPlayer) {
        synchronized (songPreviewPlayer) {
            if (Intrinsics.areEqual(songPreviewPlayer.currentSong.getValue(), playableSong)) {
                songPreviewPlayer.currentSong.postValue(null);
            }
        }
    }
}
