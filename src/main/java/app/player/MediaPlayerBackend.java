/*
 * Plays a MIDI document through Android's MediaPlayer behind the MidiPlaybackController interface.
 * The constructor prepares the player synchronously from the document's URI, and start plays it.
 * Playback ends either at the end of the media or through stop. Both paths release the player and
 * then call the stored completion listener with null. The player is never rebuilt, so once it is
 * released a later start fails.
 */
package app.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import audio.sampler.engine.core.api.playback.Sampler;

import obnotix.android.shared.saf.DocumentFile;

public final class MediaPlayerBackend implements MidiPlaybackController {
    
    private Context context;
    private MediaPlayer.OnCompletionListener completionListener;
    private Sampler noteSink;
    private MediaPlayer player;

    public MediaPlayerBackend (
            Context context,
            DocumentFile file,
            boolean silent) {
        this.context = context;
        // A setup failure releases the player and is thrown to the caller, so no unprepared
        // player is left behind.
        try {
            this.player = new MediaPlayer();
            if (silent) {
                // Silent mode keeps the player running at zero volume, so completion still arrives
                // at the real end of the media.
                player.setVolume(0.0f, 0.0f);
            }
            this.player.setDataSource(context, file.getUri());
            this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    // The player is released before the listener is told. A later stop() then
                    // fails inside player.stop(), and that failure is caught there.
                    player.release();
                    if (MediaPlayerBackend.this.completionListener != null) {
                        MediaPlayerBackend.this.completionListener
                                .onCompletion(null);
                    }
                }
            });
            this.player.prepare();
        } catch (Exception exception) {
            this.player.release();
            throw new RuntimeException("Failed to prepare the MediaPlayer", exception);
        }
    }

    @Override
    public final void setNoteSink (
            Sampler sink
    ) {
        this.noteSink = sink;
    }

    @Override
    public final void start () {
        try {
            this.player.start();
        } catch (Exception exception) {
            // A start after completion or stop reaches a released player; the failure comes back
            // wrapped in IllegalStateException.
            throw new IllegalStateException("Failed to start the MediaPlayer", exception);
        }
    }

    @Override
    public final void stop () {
        try {
            this.player.stop();
        } catch (Exception exception) {
            // A player that cannot stop is still released below.
        }
        // Releasing a player that completion already released does nothing.
        this.player.release();
        if (this.completionListener != null) {
            this.completionListener.onCompletion(null);
        }
    }

    @Override
    public final void setOnCompletionListener (
            MediaPlayer.OnCompletionListener l
    ) {
        // Replaces any earlier listener. The field is read only when completion or stop fires, so
        // the listener can be set at any time before then.
        this.completionListener = l;
    }
}
