/*
 * A closed set of two event kinds, so a when over Event needs no else branch. Pause exposes its
 * delay only through delayMillis().
 */
package obnotix.android.shared.minipiano.navigation

import obnotix.android.shared.minipiano.customization.NavigationTarget

/**
 * Events sent by the [PianoNavigator].
 */
sealed class Event {

    /** A pause of the given length, after which the screen moves on. */
    class Pause(private val delayMillis: Long) : Event() {
        fun delayMillis(): Long = delayMillis
    }

    /** A request to open the given target. */
    class Navigate(val target: NavigationTarget) : Event()
}
