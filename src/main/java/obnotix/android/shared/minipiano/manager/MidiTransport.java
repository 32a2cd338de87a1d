/*
 * Abstract base that every MIDI transport extends. It holds the Context, the DeviceController that
 * receives the transport's events, and a state flow of the selected device. Subclasses supply
 * start and stop, device listing, the accepts test, and connect and disconnect. Collectors of
 * getSelectedDevice are notified of each selection change a subclass makes, and an equal value is
 * not emitted twice.
 */
package obnotix.android.shared.minipiano.manager;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import obnotix.android.shared.minipiano.midi.devices.DeviceController;
import obnotix.android.shared.minipiano.device.ConnectableDevice;

/**
 * Base class for MIDI transports
 * 
 * Each transport handles device discovery, connection management, and tracking
 * of the selected device.
 */
public abstract class MidiTransport {

  public static final int MAX_PORTS = 8;

  private final Context context;
  /**
   * Starts null, and null means no device is selected; subclasses set it on connect and clear it
   * on disconnect.
   */
  private final MutableStateFlow<ConnectableDevice<?>> selectedDevice = StateFlowKt.MutableStateFlow(null);

  public MidiTransport(@NonNull Context context) {
    this.context = context;
  }

  public final Context getContext() {
    return context;
  }

  /**
   * The mutable flow itself is returned, so any holder can set the selection as well as observe
   * it.
   */
  public final MutableStateFlow<ConnectableDevice<?>> getSelectedDevice() {
    return selectedDevice;
  }

  /**
   * Must be assigned before connect is called or device events arrive, since UsbMidiManager
   * dereferences it in both.
   */
  public DeviceController controller;

  public abstract boolean isActive();

  public abstract boolean accepts(ConnectableDevice<?> device);
  public abstract List<ConnectableDevice<?>> getDevices();
  public abstract void disconnect(ConnectableDevice<?> device);
  public abstract void connect(ConnectableDevice<?> device);
  public abstract void start();
  public abstract void stop();
}
