/*
 * Stand-in for jp.kshoji.driver.midi.device.MidiOutputDevice of the jp.kshoji USB MIDI driver,
 * which is not served on Maven Central. Only the members the app uses.
 */
package jp.kshoji.driver.midi.device;

import android.hardware.usb.UsbDevice;

import androidx.annotation.NonNull;

/**
 * The sending side of a USB MIDI device.
 */
public final class MidiOutputDevice {
    /**
     * Holds only the UsbDevice; unlike the driver's real class, it has no methods to send MIDI
     * messages.
     */
    private final UsbDevice usbDevice;

    public MidiOutputDevice(@NonNull UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    @NonNull
    public UsbDevice getUsbDevice() {
        return usbDevice;
    }
}
