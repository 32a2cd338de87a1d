/*
 * Holds the parts of one MIDI connection as they are obtained, through paired setters and getters
 * for the output port, the opened device, a connected flag and the attached receiver, so that
 * other code can read them back later; validate is a no-op hook that implementations may override.
 */
package obnotix.android.shared.minipiano.device;

import android.media.midi.MidiDevice;
import android.media.midi.MidiOutputPort;

import obnotix.android.shared.minipiano.device2.MidiInputReceiver;

/**
 * Connection state of a platform MIDI device: the opened device, the output port notes are read
 * from and the receiver attached to it.
 */
public interface MidiDeviceHandle {

  void setOutputPort(MidiOutputPort outputPort);

  MidiOutputPort getOutputPort();

  void setDevice(MidiDevice device);

  MidiDevice getDevice();

  void setConnected(boolean connected);

  boolean isConnected();

  void setReceiver(MidiInputReceiver receiver);

  MidiInputReceiver getReceiver();

  /** Checks the handle's state; nothing to check by default. */
  default void validate() {
  }
}
