/*
 * Contract for one playback whose notes go to a Sampler as they sound and whose end is reported
 * through MediaPlayer.OnCompletionListener.
 */
package app.player;

import android.media.MediaPlayer;

import audio.sampler.engine.core.api.playback.Sampler;

/**
 * Plays one recording or song; the note sink hears the notes as they are played.
 */
public interface MidiPlaybackController {

    void setNoteSink(Sampler noteSink);

    void start();

    void stop();

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);
}
