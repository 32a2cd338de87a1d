/*
 * Forwards the playback, reset, stop, instrument, octave, redraw and highlight calls it overrides
 * to two DualPlayerFragment halves, so callers can drive both halves as a single player. Queries
 * that return one value (keyCount, sustain, resolveTouch) read only the left half. pianoView
 * combines both halves' views into a SplitPiano. isTop and isAutoScroll are fixed at false, and
 * getScrollOffset derives a vertical offset from the host activity's layout and settings.
 */
package obnotix.android.shared.minipiano.fragments.dualplayer

import android.view.View
import org.koin.java.KoinJavaComponent
import obnotix.android.shared.di.Reporter
import obnotix.android.shared.minipiano.AppSettings
import obnotix.android.shared.minipiano.R
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity
import obnotix.android.shared.minipiano.fragments.SplitPiano
import obnotix.android.shared.visualpiano.abstracts.PianoKey
import obnotix.android.shared.visualpiano.implementations.pianos.PianoControl

/**
 * Single Player class to be used to conveniently forward notes to two Player children.
 **/

class DualPlayerForwarder(
    val leftPlayer: DualPlayerFragment,
    private val rightPlayer: DualPlayerFragment
) : BaseFragment() {

    override fun playerName(): String = "DualPlayer"

    /**
     * Both halves receive every note unchanged; each DualPlayerFragment applies its own channel
     * filter, so in PerKeyboard mode a channel-0 note is played only by the top half.
     */
    override fun playNote(channel: Int, note: Int, pressed: Boolean) {
        leftPlayer.playNote(channel, note, pressed)
        rightPlayer.playNote(channel, note, pressed)
    }

    override fun releaseNote(channel: Int, note: Int) {
        leftPlayer.releaseNote(channel, note)
        rightPlayer.releaseNote(channel, note)
    }

    /**
     * Taken from the left half only; the right half's count is never consulted.
     */
    override val keyCount: Int
        get() = leftPlayer.keyCount

    override fun reset() {
        leftPlayer.reset()
        rightPlayer.reset()
    }

    override fun stop() {
        leftPlayer.stop()
        rightPlayer.stop()
    }

    override fun setInstruments(primary: Int, secondary: Int) {
        leftPlayer.setInstruments(primary, secondary)
        rightPlayer.setInstruments(primary, secondary)
    }

    override fun setOctave(octave: Int) {
        leftPlayer.setOctave(octave)
        rightPlayer.setOctave(octave)
    }

    override fun applyOctave() {
        leftPlayer.applyOctave()
        rightPlayer.applyOctave()
    }

    override val sustain: Int
        get() = leftPlayer.sustain

    override fun redraw() {
        leftPlayer.redraw()
        rightPlayer.redraw()
    }

    override fun setHighlight(highlight: Boolean, animate: Boolean) {
        leftPlayer.setHighlight(highlight, animate)
        rightPlayer.setHighlight(highlight, animate)
    }

    /**
     * A new SplitPiano wrapping both halves' current views is built on every read, so two reads
     * return different objects.
     */
    override val pianoView: PianoControl
        get() = SplitPiano(
            leftPlayer.pianoView,
            rightPlayer.pianoView
        )

    /**
     * Touches resolve through the left half only, which yields null unless the keyboard mode is
     * PerKeyboard.
     */
    override fun resolveTouch(key: PianoKey) = leftPlayer.resolveTouch(key)

    override val isTop: Boolean
        get() = false

    override val isAutoScroll: Boolean
        get() = false

    /**
     * Returns 0 when locators are removed, when there is too little width, or on any exception;
     * otherwise it returns the negated dimension a, halved when view i has no height.
     */
    override fun getScrollOffset(activity: PianoFragmentActivity): Int {
        if (KoinJavaComponent.get<AppSettings>(AppSettings::class.java).shouldRemoveLocators) return 0

        return try {
            // 380dp converted to pixels
            val panelWidthOffset = (activity.resources.displayMetrics.density * 380f + 0.5f).toInt()
            if (activity.resources.displayMetrics.widthPixels - panelWidthOffset > activity.findViewById<View>(R.id.w).width + activity.findViewById<View>(
                    R.id.y).width) {

                 // Unary minus applies before the division, so a 25px dimension gives -25 when
                 // view i has a height and -12 when it does not.
                 if (activity.findViewById<View>(R.id.i).height > 0)
                    -activity.resources.getDimensionPixelSize(R.dimen.a)
                else
                     -activity.resources.getDimensionPixelSize(R.dimen.a) / 2
            } else 0
        } catch (e: Exception) {
            // Any failure while reading views or resources is logged and treated as no offset.
            Reporter.logThrowable(e)
            0
        }
    }
}
