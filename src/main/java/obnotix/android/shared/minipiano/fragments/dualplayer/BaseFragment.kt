/*
 * Gives every PianoDisplay call a no-op or default, so each keyboard fragment overrides only what
 * it uses. setOctave and getOctave go straight to the shared PianoPreferences, and applyOctave
 * hands off to configureScrollPiano. Pause and resume map onto stop and start. The screen name
 * falls through getTitle, getVariantName and playerName down to the class's simple name.
 */
package obnotix.android.shared.minipiano.fragments.dualplayer

import org.koin.java.KoinJavaComponent
import obnotix.android.shared.minipiano.PianoSettings
import obnotix.android.shared.minipiano.fragments.AnalyticsFragment
import obnotix.android.shared.minipiano.fragments.PianoDisplay
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.KeyboardMode
import obnotix.android.shared.minipiano.preferences.PianoPreferences
import obnotix.android.shared.visualpiano.abstracts.PianoKey
import obnotix.android.shared.visualpiano.implementations.pianos.PianoControl
import obnotix.music.theory.Note

/**
 * Base of every keyboard the main screen shows. The octave is the zoom: the number of white keys
 * visible, kept in the preferences as the key count.
 */
abstract class BaseFragment : AnalyticsFragment(), PianoDisplay {

    /**
     * startKey and endKey are nullable and writable by subclasses, so code that reads the range
     * must handle null even though both start at the full range.
     */
    @JvmField
    protected var startKey: Note? = PianoSettings.lowestNote

    @JvmField
    protected var endKey: Note? = PianoSettings.highestNote

    /**
     * Looked up from Koin on every access rather than cached, so Koin must be running whenever the
     * octave or touch routing is used.
     */
    private val basePreferences: PianoPreferences
        get() = KoinJavaComponent.get(PianoPreferences::class.java)

    /** Sets the keyboard to the full note range. */
    fun initKeyboard() {
        startKey = PianoSettings.lowestNote
        endKey = PianoSettings.highestNote
    }

    open fun getPiano(): PianoControl? = null

    /**
     * Throws NullPointerException unless a subclass overrides getPiano, since the default returns
     * null; redraw uses a safe call instead.
     */
    override val pianoView: PianoControl
        get() = getPiano()!!

    /**
     * Defaults to getNumberOfKeys, which is 0 unless overridden, so a subclass can override either
     * one.
     */
    open val keyCount: Int
        get() = getNumberOfKeys()

    open fun getNumberOfKeys(): Int = 0

    open val sustain: Int
        get() = 0

    open val isTop: Boolean
        get() = false

    open val isAutoScroll: Boolean
        get() = false

    /**
     * Each name below defaults to the one above it, so overriding playerName renames the variant,
     * the title and the screen name as well.
     */
    open fun playerName(): String = javaClass.simpleName

    open fun getVariantName(): String = playerName()

    open fun getTitle(): String = getVariantName()

    override fun getScreenName(): String = getTitle()

    override fun setInstruments(primary: Int, secondary: Int) {}

    open fun configureScrollPiano() {}

    /** Hook run before a player's view is made. */
    open fun setupPlayer() {}

    open fun setNoteRange(startNote: Int, endNote: Int) {}

    open fun reset() {}

    open fun start() {}

    open fun stop() {}

    /**
     * Pausing stops and resuming starts, so a subclass that overrides start and stop covers both
     * pairs.
     */
    override fun pause() = stop()

    override fun resume() = start()

    /**
     * postInvalidate can be called from any thread; with no piano view, nothing is redrawn.
     */
    open fun redraw() {
        getPiano()?.postInvalidate()
    }

    open fun isFullWidth(): Boolean = true

    open fun setScrollLock(locked: Boolean, animate: Boolean) {}

    open fun onKeysChanged(slot: Int, note: Int, pressed: Boolean) {}

    open fun onSoundStarted() {}

    open fun onSoundStopped() {}

    /**
     * Outside the per-keyboard and split layouts a keyboard plays slot 0, or both slots when the
     * two instruments are layered.
     */
    open fun resolveTouch(key: PianoKey): KeyTarget? =
        if (basePreferences.getKeyboardMode() == KeyboardMode.Dual) KeyTarget.Empty else KeyTarget.KeyTargetSingle(0)

    /**
     * Not open, so subclasses change touch routing only by overriding resolveTouch.
     */
    fun getKeyTarget(key: PianoKey): KeyTarget? = resolveTouch(key)

    override fun playNote(channel: Int, note: Int, pressed: Boolean) {}

    /**
     * A release is a playNote with pressed false, so by default it does nothing until playNote is
     * overridden.
     */
    open fun releaseNote(channel: Int, note: Int) = playNote(channel, note, false)

    override fun setHighlight(highlight: Boolean, animate: Boolean) {}

    override fun getScrollOffset(activity: PianoFragmentActivity): Int = 0

    /**
     * The argument is a white-key count, not an octave number; for example, 14 shows two octaves
     * of seven white keys each.
     */
    override fun setOctave(octave: Int) {
        basePreferences.setKeyCount(octave)
    }

    override fun getOctave(): Int = basePreferences.getKeyCount()

    fun getNumberOfWhiteKeysVisible(): Int = getOctave()

    /**
     * Only reapplies the stored count through configureScrollPiano, which is a no-op here, so
     * setOctave must come first.
     */
    override fun applyOctave() = configureScrollPiano()

    /** A0 to C8 has 52 white keys. */
    override fun getMaxOctave(): Int = 52
}
