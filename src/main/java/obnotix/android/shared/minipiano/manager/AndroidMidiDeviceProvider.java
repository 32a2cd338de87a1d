/*
 * Connects Android platform MIDI devices to the controller held by MidiTransport and reads MIDI
 * data from their output ports. start registers a device callback that reports attached devices
 * with output ports, and every removed device, to the controller; stop unregisters it. connect
 * opens a device asynchronously through MidiManager. The open callback runs on the main looper,
 * stores the MidiDevice, selects it and opens its first usable output port with a
 * MidiInputReceiver on the controller's event dispatcher. disconnect reverses this, and the public
 * methods synchronize on the provider.
 */
package obnotix.android.shared.minipiano.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.jvm.functions.Function2;

import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.minipiano.device2.MidiInputReceiver;
import obnotix.android.shared.minipiano.device.BluetoothMidiDevice;
import obnotix.android.shared.minipiano.device.ConnectableDevice;
import obnotix.android.shared.minipiano.device.MidiDeviceHandle;
import obnotix.android.shared.minipiano.device.MidiDeviceInfoDevice;

/**
 * android.media.midi exists only from API level 23, so lint's newer-API check is suppressed for
 * the whole class.
 */
@SuppressLint("NewApi")
public final class AndroidMidiDeviceProvider extends MidiTransport {
    private final MidiManager midiManager;
    /**
     * Whether deviceCallback is registered with midiManager; set in start and cleared in stop.
     */
    private boolean registered;
    /**
     * Whether start has run without a later stop, which makes repeated start or stop calls no-ops.
     */
    private boolean started;

    private final MidiManager.DeviceCallback deviceCallback;

    @Override
    public boolean accepts(@NonNull ConnectableDevice<?> device) {
        // Both wrapper types are accepted for connecting, but getDevices only lists
        // MidiDeviceInfoDevice entries.
        return device instanceof MidiDeviceInfoDevice
            || device instanceof BluetoothMidiDevice;
    }

    @NonNull
    @Override
    public synchronized List<ConnectableDevice<?>> getDevices() {
        MidiDeviceInfo[] devices = midiManager.getDevices();
        List<ConnectableDevice<?>> devicesList = new ArrayList<>();

        for (MidiDeviceInfo d : devices) {
            // Devices without an output port are skipped, because input is read only from output
            // ports. Each call builds a new list of new wrappers.
            if (d.getOutputPortCount() > 0) {
                devicesList.add(new MidiDeviceInfoDevice(d));
            }
        }

        return devicesList;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    public AndroidMidiDeviceProvider(@NonNull Context context) {
        super(context);

        midiManager = context.getSystemService(MidiManager.class);

        deviceCallback = new MidiManager.DeviceCallback() {
            @Override
            public void onDeviceAdded(@NonNull MidiDeviceInfo deviceInfo) {
                super.onDeviceAdded(deviceInfo);

                // Attach is reported only for devices with an output port, matching getDevices.
                if (deviceInfo.getOutputPortCount() > 0) {
                    controller.onDeviceAttached(new MidiDeviceInfoDevice(deviceInfo));
                }
            }

            @Override
            public void onDeviceRemoved(@NonNull MidiDeviceInfo deviceInfo) {
                super.onDeviceRemoved(deviceInfo);

                // Removal is reported for every device, with a new wrapper rather than the one
                // created when the device was attached.
                controller.onDeviceDetached(new MidiDeviceInfoDevice(deviceInfo));
            }

            @Override
            public void onDeviceStatusChanged(@NonNull MidiDeviceStatus status) {
                // Status changes reach the base class only and are not reported to the controller.
                super.onDeviceStatusChanged(status);
            }
        };
    }



    @Override
    public synchronized void start() {
        if (!started) {
            if (!registered) {
                // Callbacks are delivered through a Handler on the main looper, so they run on the
                // main thread.
                midiManager.registerDeviceCallback(deviceCallback, new Handler(Looper.getMainLooper()));
                registered = true;
            }

            started = true;
        }
    }

    @Override
    public synchronized void stop() {
        if (started) {
            started = false;

            // Only a selected MidiDeviceInfoDevice is disconnected here; a selected
            // BluetoothMidiDevice is left open.
            ConnectableDevice<?> selected = getSelectedDevice().getValue();

            if (selected != null) {
                if (selected instanceof MidiDeviceInfoDevice) {
                    disconnect(selected);
                }
            }

            midiManager.unregisterDeviceCallback(deviceCallback);

            registered = false;
        }
    }

    /** Disconnects device. */
    @Override
    public synchronized void disconnect(@NonNull ConnectableDevice<?> device) {
        // Devices that are not a MidiDeviceHandle are ignored. The port is closed before the
        // MidiDevice, and closePort also clears the connected flag and the selected device.
        if (device instanceof MidiDeviceHandle) {
            MidiDeviceHandle handle = (MidiDeviceHandle) device;

            MidiDevice nativeDevice = handle.getDevice();

            closePort(handle);

            try {
                if (nativeDevice != null) {
                    nativeDevice.close();
                }
            }
            catch (IOException e) {
                // An IOException from close escapes unchecked, and the handle then keeps its
                // device reference.
                throw rethrow(e);
            }

            handle.setDevice(null);
        }
    }

    /** Connects device. */
    @Override
    public synchronized void connect(@NonNull ConnectableDevice<?> device) {
        // prepare runs for every device before any type check, even one that is already connected.
        device.prepare();

        if (device instanceof MidiDeviceHandle) {
            MidiDeviceHandle handle = (MidiDeviceHandle) device;

            if (!handle.isConnected()) {
                // The flag is set before the asynchronous open, so a second connect during the
                // open returns early; onDeviceOpened clears it if the open yields null.
                handle.setConnected(true);

                if (device instanceof MidiDeviceInfoDevice) {
                    MidiDeviceInfoDevice infoDevice = (MidiDeviceInfoDevice) device;

                    try {
                        // openDevice returns at once, and the result arrives later on the main
                        // looper through onDeviceOpened.
                        midiManager.openDevice(
                            infoDevice.getDeviceInfo(),
                            (MidiDevice openedDevice) -> onDeviceOpened(device, this, openedDevice),
                            new Handler(Looper.getMainLooper())
                        );
                    }
                    catch (Exception e) {
                        // A synchronous failure clears the flag so that a later connect can try
                        // again.
                        handle.setConnected(false);
                    }

                }
                else if (device instanceof BluetoothMidiDevice) {
                    BluetoothMidiDevice bluetoothDevice = (BluetoothMidiDevice) device;

                    // A Bluetooth handle that already holds a device returns here with connected
                    // still true.
                    if (handle.getDevice() != null) {
                        return;
                    }

                    try {
                        // onBluetoothDeviceOpened stores the device, selects it and opens its
                        // port, as for any other platform device.
                        midiManager.openBluetoothDevice(
                            bluetoothDevice.getBluetoothDevice(),
                            (MidiDevice openedDevice) -> onBluetoothDeviceOpened(
                                device,
                                this,
                                openedDevice
                            ),
                            new Handler(Looper.getMainLooper())
                        );
                    }
                    catch (Exception e) {
                        handle.setConnected(false);
                    }
                }
            }
        }
    }

    /**
     * Tears down the port side of a handle. The receiver is disconnected from the port before the
     * port is closed, and any failure is only printed. The finally block always clears the port,
     * the receiver, the connected flag and the selected device, even if another device was
     * selected.
     */
    private synchronized void closePort(@NonNull MidiDeviceHandle deviceHandle) {

        deviceHandle.validate();

        MidiOutputPort outputPort = deviceHandle.getOutputPort();

        try {
            if (outputPort != null) {
                MidiInputReceiver inputReceiver = deviceHandle.getReceiver();

                if (inputReceiver != null) {
                    outputPort.disconnect(inputReceiver);
                }

                outputPort.close();
                deviceHandle.validate();
            }
            else {
                deviceHandle.validate();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        finally {
            deviceHandle.setOutputPort(null);
            deviceHandle.setConnected(false);
            deviceHandle.setReceiver(null);
            getSelectedDevice().setValue(null);
        }
    }

    /**
     * Opens the first usable output port of the handle's MidiDevice. Output ports are collected,
     * sorted with PortTypeComparator when there are two or more, and tried in order; for example,
     * ports input 0, output 0 and output 1 leave two candidates. A null port or an exception moves
     * on to the next candidate. If none opens, the handle keeps its device but has no port or
     * receiver.
     */
    private synchronized void openOutputPort(
        @NonNull MidiDeviceHandle deviceHandle
    ) {
        // Connect this device to the new event handler


        deviceHandle.validate();

        MidiDevice device = deviceHandle.getDevice();

        if (device == null) {
            return;
        }

        MidiDeviceInfo info = device.getInfo();
        MidiDeviceInfo.PortInfo[] ports = info.getPorts();

        List<MidiDeviceInfo.PortInfo> list = new ArrayList<>();

        if (ports != null) {
            for (MidiDeviceInfo.PortInfo portInfo : ports) {
                if (portInfo.getType() == MidiDeviceInfo.PortInfo.TYPE_OUTPUT) {
                    list.add(portInfo);
                }
            }

            Function2 portTypeComparator = PortTypeComparator.INSTANCE;
            // Adapts the Kotlin Function2 to a Comparator by unboxing its Number result to an int.
            Comparator<MidiDeviceInfo.PortInfo> comparator = (first, second) -> ((Number) portTypeComparator.invoke(first, second)).intValue();

            if (list.size() > 1) {
                Collections.sort(list, comparator);
            }
        }

        for (MidiDeviceInfo.PortInfo portInfo : list) {
            try {
                MidiOutputPort outputPort = device.openOutputPort(portInfo.getPortNumber());

                if (outputPort != null) {
                    deviceHandle.validate();

                    // Each opened port gets a new receiver built on the controller's event
                    // dispatcher.
                    MidiInputReceiver midiReceiver = new MidiInputReceiver(controller.getEventDispatcher());
                    outputPort.connect(midiReceiver);

                    deviceHandle.setReceiver(midiReceiver);
                    deviceHandle.setOutputPort(outputPort);
                    deviceHandle.setDevice(device);

                    return;
                }
                else {
                    deviceHandle.validate();
                }
            }
            catch (Exception ex) {
                Reporter.logThrowable(ex);
                ex.printStackTrace();
                continue;
            }
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Runs on the main looper after openDevice. A null device means the open failed and clears
     * connected so that connect can retry. Otherwise the device is stored and selected before its
     * output port is opened.
     */
    private static final void onDeviceOpened(
        ConnectableDevice<?> device,
        AndroidMidiDeviceProvider provider,
        MidiDevice openedDevice
    ) {
        if (openedDevice == null) {
            ((MidiDeviceHandle) device).setConnected(false);
        }
        else {
            ((MidiDeviceHandle) device).setConnected(true);
            ((MidiDeviceHandle) device).setDevice(openedDevice);

            provider.getSelectedDevice().setValue(device);

            provider.openOutputPort((MidiDeviceHandle)device);
        }
    }

    private static final void onBluetoothDeviceOpened(
        ConnectableDevice<?> device,
        AndroidMidiDeviceProvider provider,
        MidiDevice openedDevice
    ) {
        if (openedDevice == null) {
            ((MidiDeviceHandle) device).setConnected(false);
        }
        else {
            onDeviceOpened(device, provider, openedDevice);
        }
    }

    public static final int MAX_CONNECTIONS = 8;

    public static final Companion Companion = new Companion((byte) 0);

    public static final class Companion {
        private Companion() {}

        public Companion(byte marker) {
            this();
        }
    }
}
