/*
 * Implementers expose the dispatcher and the velocity flag as read-only properties, which Java
 * sees as getEventDispatcher and isVelocityEnabled. They get one call for each device attach or
 * detach.
 */
package obnotix.android.shared.minipiano.midi.devices

import music.midi.core.io.input.events.MidiEventDispatcher
import obnotix.android.shared.minipiano.device.ConnectableDevice

/**
 * What a transport reports to: devices coming and going, where incoming notes go, and whether
 * note velocity is passed on.
 */
interface DeviceController {
    val eventDispatcher: MidiEventDispatcher
    val isVelocityEnabled: Boolean

    fun onDeviceAttached(device: ConnectableDevice<*>)
    fun onDeviceDetached(device: ConnectableDevice<*>)
}
