/*
 * Wraps a UsbDevice as a ConnectableDevice, taking product and manufacturer names with
 * empty-string fallbacks and building a display description from them. It also holds the
 * MidiInputListener that UsbMidiManager hands incoming note and sustain events to. While the
 * listener is null, that manager drops the device's events.
 */
package obnotix.android.shared.minipiano.device;

import android.hardware.usb.UsbDevice;

import androidx.annotation.NonNull;

import sound.engine.playback.midi.input.listener.MidiInputListener;

/**
 * Represents a USB MIDI device
 * 
 * This class provides a type-safe wrapper around device information.
 */
public final class UsbMidiDevice extends ConnectableDevice<UsbDevice> {

  public final static UsbDeviceNames companion = new UsbDeviceNames();
  public final static int MAX_PORTS = 8;

  /**
   * UsbMidiManager sets this on connect and clears it on disconnect.
   */
  private MidiInputListener listener;

  public void setListener(MidiInputListener listener) {
    this.listener = listener;
  }

  public MidiInputListener getListener() {
    return listener;
  }

  public UsbMidiDevice(@NonNull UsbDevice device) {
    super(
      productName(device),
      manufacturerName(device),
      UsbDeviceNames.describeDevice(device),
      device.getDeviceId(),
      device
    );
  }

  private static String productName(@NonNull UsbDevice device) {
    String product = device.getProductName();
    return product != null ? product : "";
  }

  private static String manufacturerName(@NonNull UsbDevice device) {
    String manufacturer = device.getManufacturerName();
    return manufacturer != null ? manufacturer : "";
  }

  /**
   * Helper for USB device names
   */
  public static final class UsbDeviceNames {

    private UsbDeviceNames() {}

    /**
     * Get formatted device description string
     */
    public static String describeDevice(@NonNull UsbDevice device) {
      // Here missing names become "?" rather than empty. For example, a null manufacturer and
      // product "Keys" give "? - Keys - Legacy USB".
      String manufacturerSafe = device.getManufacturerName() != null ? device.getManufacturerName() : "?";
      String productSafe = device.getProductName() != null ? device.getProductName() : "?";
      return manufacturerSafe + " - " + productSafe + " - Legacy USB";
    }
  }

}
