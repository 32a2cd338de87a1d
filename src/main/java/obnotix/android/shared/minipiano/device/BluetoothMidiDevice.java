/*
 * Wraps an Android BluetoothDevice as a ConnectableDevice and takes its labels from the device
 * name. It also stores the MidiDeviceHandle state: the opened MidiDevice, the output port, a
 * connected flag and an input receiver. Outside callers set and read that state, and nothing here
 * opens, closes or checks it.
 */
package obnotix.android.shared.minipiano.device;

import android.bluetooth.BluetoothDevice;
import android.media.midi.MidiDevice;
import android.media.midi.MidiOutputPort;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import obnotix.android.shared.minipiano.device2.MidiInputReceiver;

/**
 * Represents a Bluetooth MIDI device
 * 
 * This class provides a type-safe wrapper around device information with connection state tracking.
 */
public final class BluetoothMidiDevice extends ConnectableDevice<BluetoothDevice> implements MidiDeviceHandle {

  /**
   * Instance of the nested helper, whose private constructor limits creation to this class.
   */
  public final static BluetoothDeviceNames companion = new BluetoothDeviceNames();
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

  public BluetoothMidiDevice(@NonNull BluetoothDevice device) {
    // The device name fills both the first and third labels and the manufacturer is empty. Every
    // Bluetooth device gets the same id 100.
    super(
      BluetoothDeviceNames.getDeviceName(device),
      "", // No manufacturer info for Bluetooth
      BluetoothDeviceNames.getDeviceName(device),
      100, // Default ID for Bluetooth devices
      device
    );
  }

  @NonNull
  public BluetoothDevice getBluetoothDevice() {
    return getNativeDevice();
  }

  public static final class BluetoothDeviceNames {
    
    private BluetoothDeviceNames() {}

    /**
     * Get device name safely
     */
    public static String getDeviceName(@NonNull BluetoothDevice device) {
      // Returns an empty string both for a null name and when reading the name throws, printing
      // the stack trace in that case, so callers never get null.
      try {
        String name = device.getName();
        return name != null ? name : "";
      } catch (Exception e) {
        e.printStackTrace();
      }
      return "";
    }
  }
}
