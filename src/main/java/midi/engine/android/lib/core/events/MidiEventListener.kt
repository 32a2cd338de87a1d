/*
 * Adapts Sampler calls to on-callbacks so a player can send notes straight to the listener. Both
 * release and stopAll end in onReleaseAll, while silencing, listener and tuning calls are ignored.
 * onStateChanged, onMessage, onStart and onStop are never reached through Sampler calls.
 */
package midi.engine.android.lib.core.events

import audio.sampler.engine.core.api.SamplerListener
import audio.sampler.engine.core.api.playback.Sampler

/**
 * A note sink for a playing MIDI file, told of each note, sustain change and release as the player
 * sends them.
 */
interface MidiEventListener : Sampler {
    fun onStateChanged(isPlaying: Boolean)

    fun onReleaseAll()

    fun onNoteOn(slot: Int, note: Int, velocity: Float, hold: Boolean)

    fun onNoteOff(slot: Int, note: Int)

    fun onMessage(message: SamplerListener)

    fun onSustain(isOn: Boolean)

    fun onStart()

    fun onStop()

    override fun noteOn(slot: Int, note: Int, velocity: Float, hold: Boolean) = onNoteOn(slot, note, velocity, hold)

    override fun noteOff(slot: Int, note: Int) = onNoteOff(slot, note)

    override fun setSustain(sustain: Boolean) = onSustain(sustain)

    override fun release() = onReleaseAll()

    override fun stopAll() = onReleaseAll()

    /**
     * Changes nothing, so every note still reaches onNoteOn.
     */
    override fun setSilent(silent: Boolean) {}

    override fun setListener(listener: SamplerListener) {}

    override fun tune(concertPitch: Int) {}
}
