/*
 * Starts every transport of the shared device manager. The ?. skips the call when
 * PianoSettings.deviceManager is null.
 */
package obnotix.android.shared.minipiano.device

import obnotix.android.shared.minipiano.PianoSettings

/**
 * Brings up the MIDI input devices at start-up.
 */
class DeviceSetup {

    /**
     * Starts the transports of the device manager built by MiniPianoApp.initialize and connects
     * the remembered device, if any.
     */
    fun initDevice() {
        PianoSettings.deviceManager?.startAll()
    }
}
