/*
 * Every events() call returns a fresh flow: the splash Pause first, then requests from a single
 * companion flow that all instances share.
 */
package obnotix.android.shared.minipiano.navigation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.merge
import obnotix.android.shared.minipiano.customization.NavigationTarget

/**
 * Source of navigation events: each collector first gets the splash pause, then every
 * navigation request.
 */
open class PianoNavigator {

    fun events(): Flow<Event> = merge(flowOf(Event.Pause(SPLASH_PAUSE_MILLIS)), requests)

    companion object {
        const val SPLASH_PAUSE_MILLIS = 500L

        private val requests = MutableSharedFlow<Event>(extraBufferCapacity = 16)

        @JvmStatic
        fun navigate(target: NavigationTarget) {
            // tryEmit never suspends. With no collector the event is dropped, and once the 16-slot
            // buffer is full it is lost as well.
            requests.tryEmit(Event.Navigate(target))
        }
    }
}
