/*
 * Callbacks a MIDI player makes: notes come as channel and note number, with velocity and a hold
 * flag on note-on, and messages come wrapped as SamplerListener objects.
 */
package audio.midi.engine.library.core.listeners;

import audio.sampler.engine.core.api.SamplerListener;

/**
 * What a MIDI player reports to whoever watches it: its notes, messages and play state, and the end of
 * playback.
 */
public interface MidiPlayerListener {

    void onPlaybackFinished();

    void onNoteOff(int channel, int note);

    void onNoteOn(int channel, int note, float velocity, boolean hold);

    void onMessage(SamplerListener message);

    void onPlayStateChanged(boolean playing);

    void onReadyChanged(boolean ready);

    void onStarted();

    void onStopped();
}
