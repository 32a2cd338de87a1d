/*
 * Hosts one HalfPianoFragment as a child and delegates most player calls to it, making it either
 * the top or the bottom half of a two-player layout. newInstance stores the top flag in the
 * arguments. onCreateView reads that flag, sets the slot's position and rotates the container for
 * the top half. onAttach places the slot into that container through the child fragment manager.
 * The keyboard mode in PianoPreferences decides whether notes are filtered by channel and whether
 * touches resolve to a target.
 */
package obnotix.android.shared.minipiano.fragments.dualplayer

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import org.koin.java.KoinJavaComponent
import obnotix.android.shared.minipiano.R
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.KeyboardMode
import obnotix.android.shared.minipiano.preferences.PianoPreferences
import obnotix.android.shared.visualpiano.abstracts.PianoKey
import obnotix.android.shared.visualpiano.implementations.pianos.PianoControl

/**
 * Container for Dual Player fragments.
 **/
class DualPlayerFragment : BaseFragment() {
    /**
     * Assigned only in onCreateView, so isTop reads false until the view has been created.
     */
    private var top: Boolean = false
    /**
     * Created along with this fragment and kept for its whole lifetime; delegated calls reach this
     * same instance whether or not it has been attached yet.
     */
    private val slot: HalfPianoFragment = HalfPianoFragment()
    private var preferences: PianoPreferences = KoinJavaComponent.get(PianoPreferences::class.java)

    override fun playerName(): String = "DualPlayer"

    override val isTop: Boolean
        get() = top

    /**
     * Outside PerKeyboard mode no touch target is returned.
     */
    override fun resolveTouch(key: PianoKey): KeyTarget? {
        return if (preferences.keyboardMode == KeyboardMode.PerKeyboard) slot.resolveTouch(key) else null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requireArguments throws when no arguments were set, so instances must come from
        // newInstance.
        this.top = requireArguments().getBoolean(ARG_TOP)
        setupPlayer()
        slot.setPosition(
            if (top) HalfPianoFragment.Position.Top else HalfPianoFragment.Position.Bottom
        )

        // Only the top half's container is rotated by 180 degrees, which turns its content upside
        // down; the bottom half stays upright.
        return inflater.inflate(R.layout.l, container, false).let {
            it.findViewById<ViewGroup>(R.id.aH).let { vg ->
                vg.rotation = if (top) 180f else 0f
            }
            it
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // commit() schedules the transaction rather than running it at once; replace swaps out any
        // fragment already in aH, using the custom enter and exit animations.
        childFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.a, R.anim.b)
            replace(R.id.aH, slot)
            commit()
        }
    }

    /**
     * For example, in PerKeyboard mode the top half plays channel 0 and ignores channel 1; in any
     * other mode it plays every channel.
     */
    override fun playNote(channel: Int, note: Int, pressed: Boolean) {
        // In PerKeyboard mode only the channel matching this half (0 for top, 1 for bottom) is played
        if (preferences.keyboardMode != KeyboardMode.PerKeyboard || channel == if (isTop) 0 else 1) {
            slot.playNote(channel, note, pressed)
        }
    }

    /**
     * Releases are not filtered by channel, so both halves release every note they are sent.
     */
    override fun releaseNote(channel: Int, note: Int) {
        slot.releaseNote(channel, note)
    }

    override fun redraw() {
        slot.redraw()
    }

    override val pianoView: PianoControl
        get() = slot.pianoView

    override val keyCount: Int
        get() = slot.keyCount

    override fun configureScrollPiano() = slot.configureScrollPiano()

    override fun reset() = slot.reset()

    override fun stop() = slot.stop()

    override fun setInstruments(primary: Int, secondary: Int) = slot.setInstruments(primary, secondary)

    override fun setHighlight(highlight: Boolean, animate: Boolean) {
        slot.setHighlight(highlight, animate)
    }

    companion object {
        private const val ARG_TOP = "ARG_TOP"

        /**
         * Use this instead of the constructor so that ARG_TOP is present when onCreateView calls
         * requireArguments.
         */
        @JvmStatic
        fun newInstance(top: Boolean): DualPlayerFragment {
            return DualPlayerFragment().apply {
                arguments = bundleOf(ARG_TOP to top)
            }
        }
    }
}
