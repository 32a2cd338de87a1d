/*
 * Note presses carry a velocity and a pressed flag, releases carry only the slot and note, and
 * sustain changes arrive through a call of their own.
 */
package obnotix.android.shared.minipiano.fragments

/**
 * The activity hosting keyboard fragments. The sampler echoes what it plays here: the first
 * argument is the sampler slot, the second the (transposed) MIDI note.
 */
interface KeyboardHost {
    fun onNoteEvent(slot: Int, note: Int, velocity: Float, pressed: Boolean)

    fun onSustainChanged(on: Boolean)

    fun onNoteReleased(slot: Int, note: Int)
}
