/*
 * Handles USB MIDI input through UsbMidiDriver. start opens a driver whose callbacks keep a
 * UsbDevice-to-wrapper map in step with attach and detach events and report each change to the
 * controller. connect sets the controller's event dispatcher as the chosen wrapper's listener and
 * selects that wrapper. The note-on, note-off and sustain callbacks forward events only to
 * wrappers that have a listener. stop disconnects the selected device, then closes and drops the
 * driver so a later start builds a new one.
 */
package obnotix.android.shared.minipiano.manager;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.kshoji.driver.midi.device.MidiInputDevice;
import jp.kshoji.driver.midi.device.MidiOutputDevice;
import jp.kshoji.driver.midi.util.UsbMidiDriver;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.component.KoinScopeComponent;
import org.koin.mp.KoinPlatformTools;

import sound.engine.playback.midi.input.listener.MidiInputListener;

import obnotix.android.shared.minipiano.device.ConnectableDevice;
import obnotix.android.shared.minipiano.device.UsbMidiDevice;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;

/**
 * Manages legacy USB MIDI devices
 * 
 * Uses the jp.kshoji.driver.midi library for USB MIDI support.
 * Handles USB device discovery and MIDI message reception from USB MIDI controllers.
 */
public final class UsbMidiManager extends MidiTransport implements KoinComponent {

  /**
   * Non-null exactly while started; isStarted reads this, and start and stop change it only inside
   * synchronized blocks.
   */
  private UsbMidiDriver driver;
  /**
   * Keyed by the platform UsbDevice so driver callbacks can find the wrapper. The LinkedHashMap
   * keeps attach order, which is the order getDevices returns.
   */
  private final Map<UsbDevice, UsbMidiDevice> devicesByUsb = new LinkedHashMap<>();
  /**
   * Resolves PianoPreferences from Koin on the first getPreferences call, using this component's
   * own scope when it has one and the root scope otherwise.
   */
  private final Lazy<PianoPreferences> preferencesLazy = LazyKt.lazy(
    KoinPlatformTools.INSTANCE.defaultLazyMode(),
    () -> {
      KoinComponent component = this;
      return (component instanceof KoinScopeComponent
        ? ((KoinScopeComponent) component).getScope()
        : component.getKoin().getScopeRegistry().getRootScope()
      ).get(
        Reflection.getOrCreateKotlinClass(PianoPreferences.class),
        null,
        null
      );
    }
  );

  public UsbMidiManager(@NonNull Context context) {
    super(context);
  }

  @Override
  public Koin getKoin() {
    return KoinComponent.DefaultImpls.getKoin(this);
  }

  public final PianoPreferences getPreferences() {
    return preferencesLazy.getValue();
  }

  public final boolean isStarted() {
    return driver != null;
  }

  @Override
  public boolean accepts(@NonNull ConnectableDevice<?> device) {
    return device instanceof UsbMidiDevice;
  }

  @NonNull
  @Override
  public List<ConnectableDevice<?>> getDevices() {
    // Copies into a new list, so callers get a snapshot rather than a view of the map.
    List<ConnectableDevice<?>> devices = new ArrayList<>();
    for (UsbMidiDevice device : devicesByUsb.values()) {
      devices.add(device);
    }
    return devices;
  }

  @Override
  public void disconnect(@NonNull ConnectableDevice<?> device) {
    // Only acts on USB wrappers. Clearing the listener makes the driver callbacks drop this
    // device's events, and the selection is cleared whether or not this device was the selected
    // one.
    if (device instanceof UsbMidiDevice usbDevice) {
      usbDevice.setListener(null);

      getSelectedDevice().setValue(null);
    }
  }

  @Override
  public void connect(@NonNull ConnectableDevice<?> device) {
    if (device instanceof UsbMidiDevice usbDevice) {
      // From here on, the note and sustain callbacks below deliver this device's events to the
      // controller's event dispatcher.
      usbDevice.setListener(controller.getEventDispatcher());

      getSelectedDevice().setValue(usbDevice);
    }
  }

  @Override
  public void start() {
    // The lock keeps two concurrent start calls from creating and opening two drivers.
    synchronized (this) {
      if (driver == null) {
        driver = new UsbMidiDriver(getContext()) {

          @Override
          public void onDeviceDetached(@NonNull UsbDevice device) {
            // Removing the entry first means later callbacks for this UsbDevice find no wrapper
            // and are skipped. The controller is told only if the device was in the map.
            UsbMidiDevice midiDevice = devicesByUsb.remove(device);
            if (midiDevice != null) {
              controller.onDeviceDetached(midiDevice);
            }
          }

          @Override
          public void onDeviceAttached(@NonNull UsbDevice device) {
            // A fresh wrapper has no listener, so its events are ignored until connect is called
            // on it. A repeated attach of the same UsbDevice replaces the earlier wrapper in the
            // map.
            UsbMidiDevice midiDevice = new UsbMidiDevice(device);
            devicesByUsb.put(device, midiDevice);
            controller.onDeviceAttached(midiDevice);
          }

          @Override
          public void onMidiNoteOn(@NonNull MidiInputDevice usbMidiDevice, int cable, int channel, int note, int velocity) {
            UsbMidiDevice midiDevice = devicesByUsb.get(usbMidiDevice.getUsbDevice());
            if (midiDevice != null) {
              MidiInputListener listener = midiDevice.getListener();
              if (listener != null) {
                // A note-on with velocity 0 is treated as a note-off, as MIDI allows.
                if (velocity == 0) {

                  listener.noteOff(channel, note);
                }
                else {
                  // With velocity enabled, the 0..127 MIDI value is scaled to 0..1; for example,
                  // 100 gives 100/127 ≈ 0.787. Otherwise every note plays at 1. The note-on
                  // setting is read from preferences on each event.
                  listener.noteOn(channel, note, controller.isVelocityEnabled() ?
                    velocity / 127f :
                    1f,
                    getPreferences().getNoteOnSetting()
                  );
                }
              }
            }
          }

          @Override
          public void onMidiNoteOff(@NonNull MidiInputDevice usbMidiDevice, int cable, int channel, int note, int velocity) {
            UsbMidiDevice midiDevice = devicesByUsb.get(usbMidiDevice.getUsbDevice());
            if (midiDevice != null) {
              MidiInputListener listener = midiDevice.getListener();
              if (listener != null) {

                // The release velocity is not passed on.
                listener.noteOff(channel, note);
              }
            }
            
          }

          @Override
          public void onMidiControlChange(@NonNull MidiInputDevice usbMidiDevice, int cable, int channel, int controlNumber, int value) {
            UsbMidiDevice midiDevice = devicesByUsb.get(usbMidiDevice.getUsbDevice());

            // Controller 64 is the sustain pedal
            if (controlNumber == 64 && midiDevice != null) {

              MidiInputListener listener = midiDevice.getListener();
              if (listener != null) {
                listener.setSustain(value >= 64);
              }
            }
          }

          // These callbacks have empty bodies, so input and output port attach and detach, program
          // changes, pitch wheel, aftertouch, clock, transport, SysEx, RPN and the other messages
          // are dropped.
          @Override public void onMidiInputDeviceAttached(@NonNull MidiInputDevice sender) {
            
          }

          @Override public void onMidiOutputDeviceAttached(@NonNull MidiOutputDevice outputDevice) {
            
          }

          @Override public void onMidiTuneRequest(@NonNull MidiInputDevice sender, int cable) {
            
          }

          @Override public void onMidiSingleByte(@NonNull MidiInputDevice sender, int cable, int byte1) {
            
          }

          @Override public void onMidiProgramChange(@NonNull MidiInputDevice sender, int cable, int channel, int program) {
            
          }

          @Override
          public void onMidiMiscellaneousFunctionCodes(@NonNull MidiInputDevice sender, int cable, int byte1, int byte2, int byte3) {
            
          }

          @Override public void onMidiSystemCommonMessage(@NonNull MidiInputDevice sender, int cable, byte[] bytes) {
            
          }

          @Override public void onMidiInputDeviceDetached(@NonNull MidiInputDevice sender) {
            
          }

          @Override public void onMidiTimingClock(@NonNull MidiInputDevice sender, int cable) {
            
          }

          @Override public void onMidiTimeCodeQuarterFrame(@NonNull MidiInputDevice sender, int cable, int timing) {
            
          }

          @Override public void onMidiChannelAftertouch(@NonNull MidiInputDevice sender, int cable, int channel, int pressure) {
            
          }

          @Override public void onMidiCableEvents(@NonNull MidiInputDevice sender, int cable, int byte1, int byte2, int byte3) {
            
          }

          @Override public void onMidiSystemExclusive(@NonNull MidiInputDevice sender, int cable, byte[] bytes) {
            
          }

          @Override public void onMidiOutputDeviceDetached(@NonNull MidiOutputDevice outputDevice) {
            
          }

          @Override public void onMidiStart(@NonNull MidiInputDevice sender, int cable) {
            
          }

          @Override public void onMidiSongSelect(@NonNull MidiInputDevice sender, int cable, int song) {
            
          }

          @Override public void onMidiPitchWheel(@NonNull MidiInputDevice sender, int cable, int channel, int amount) {
            
          }

          @Override public void onMidiPolyphonicAftertouch(@NonNull MidiInputDevice sender, int cable, int channel, int note, int pressure) {
            
          }

          @Override public void onMidiContinue(@NonNull MidiInputDevice sender, int cable) {
            
          }

          @Override public void onMidiSongPositionPointer(@NonNull MidiInputDevice sender, int cable, int position) {
            
          }

          @Override public void onMidiActiveSensing(@NonNull MidiInputDevice sender, int cable) {
            
          }

          @Override public void onMidiReset(@NonNull MidiInputDevice sender, int cable) {
            
          }

          @Override public void onMidiStop(@NonNull MidiInputDevice sender, int cable) {
            
          }

          @Override public void onMidiRPNReceived(@NonNull MidiInputDevice sender, int cable, int channel, int function, int value) {
            
          }
        };

        // Opened only when the driver was just created, so repeated start calls leave the running
        // driver alone.
        driver.open();
      }

    }
  }

  @Override
  public void stop() {
    synchronized (this) {

      // The selected device is disconnected before closing, so its listener is cleared and the
      // selection reset.
      ConnectableDevice<?> selectedDevice =  getSelectedDevice().getValue();
      if (selectedDevice != null) {
        disconnect(selectedDevice);
      }

      if (driver != null) {
        driver.close();
        // Nulling the field makes isStarted false and lets a later start create and open a new
        // driver.
        driver = null;
      }
      
    }
  }

  // DeviceManager.startAll starts only the transports that are active.
  @Override
  public boolean isActive() {
    // The result never changes, so this transport counts as active on every call.
    return true;
  }
}
