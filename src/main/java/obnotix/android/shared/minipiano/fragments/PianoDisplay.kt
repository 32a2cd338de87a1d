/*
 * Adds to InstrumentKeyboard the view, lifecycle, playback, highlight and zoom calls the main
 * screen makes. setOctave only stores a value, and applyOctave is the separate step that puts it
 * into effect.
 */
package obnotix.android.shared.minipiano.fragments

import obnotix.android.shared.visualpiano.implementations.pianos.PianoControl

/**
 * What the main screen asks of the keyboard it shows.
 */
interface PianoDisplay : InstrumentKeyboard {
    val pianoView: PianoControl

    fun getScrollOffset(activity: PianoFragmentActivity): Int

    fun pause()

    fun resume()

    fun playNote(channel: Int, note: Int, pressed: Boolean)

    fun setHighlight(highlight: Boolean, animate: Boolean)

    fun setOctave(octave: Int)

    fun getOctave(): Int

    fun applyOctave()

    fun getMaxOctave(): Int
}
