/*
 * Wraps a MidiDeviceInfo found through Android's MidiManager as a ConnectableDevice. Product,
 * manufacturer and name come from the info's property Bundle, and the id is the one MidiDeviceInfo
 * reports. It also holds the MidiDeviceHandle state (opened MidiDevice, output port, connected
 * flag and receiver), which callers set after opening the device; this class only stores it.
 */
package obnotix.android.shared.minipiano.device;

import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiOutputPort;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import obnotix.android.shared.minipiano.device2.MidiInputReceiver;

/**
 * Represents a modern MIDI device discovered via MidiManager
 * 
 * This class provides a type-safe wrapper around device information with connection state tracking.
 */
public final class MidiDeviceInfoDevice extends ConnectableDevice<MidiDeviceInfo> implements MidiDeviceHandle {

  /**
   * Instance of the nested factory, which has no members beyond its private constructor.
   */
  public final static MidiDeviceInfoFactory companion = new MidiDeviceInfoFactory();
  public final static int MAX_PORTS = 8;

  private MidiOutputPort outputPort;
  private MidiDevice device;
  private boolean connected = false;
  private MidiInputReceiver receiver;

  @Override
  public void setOutputPort(@Nullable MidiOutputPort outputPort) {
    this.outputPort = outputPort;
  }

  @Override
  public MidiOutputPort getOutputPort() {
    return outputPort;
  }

  @Override
  public void setDevice(MidiDevice device) {
    this.device = device;
  }

  @Override
  public MidiDevice getDevice() {
    return device;
  }

  @Override
  public void setConnected(boolean value) {
    connected = value;
  }

  @Override
  public boolean isConnected() {
    return connected;
  }

  @Override
  public void setReceiver(MidiInputReceiver value) {
    this.receiver = value;
  }

  @Override
  public MidiInputReceiver getReceiver() {
    return receiver;
  }

  public MidiDeviceInfoDevice(@NonNull MidiDeviceInfo device) {
    // Labels are passed in the same order as the other device wrappers: product, manufacturer,
    // then name. Unlike the Bluetooth wrapper, the id comes from MidiDeviceInfo.getId, so each
    // device gets its own.
    super(
      productOf(device),
      manufacturerOf(device),
      nameOf(device),
      device.getId(),
      device
    );
  }

  @NonNull
  public MidiDeviceInfo getDeviceInfo() {
    return getNativeDevice();
  }

  /**
   * A missing product or manufacturer property becomes an empty string, because Bundle.getString
   * returns null for an absent key.
   */
  private static String productOf(@NonNull MidiDeviceInfo device) {
    Bundle properties = device.getProperties();
    String product = properties.getString(MidiDeviceInfo.PROPERTY_PRODUCT);
    return product != null ? product : "";
  }

  private static String manufacturerOf(@NonNull MidiDeviceInfo device) {
    Bundle properties = device.getProperties();
    String manufacturer = properties.getString(MidiDeviceInfo.PROPERTY_MANUFACTURER);
    return manufacturer != null ? manufacturer : "";
  }

  private static String nameOf(@NonNull MidiDeviceInfo device) {
    Bundle properties = device.getProperties();
    String name = properties.getString(MidiDeviceInfo.PROPERTY_NAME);
    // A missing name falls back to "?" rather than an empty string, so a device without a name
    // property still shows a visible marker.
    return name != null ? name : "?";
  }

  public static final class MidiDeviceInfoFactory {

    private MidiDeviceInfoFactory() {}

  }

}
