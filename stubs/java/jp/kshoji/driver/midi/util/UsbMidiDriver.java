/*
 * Stand-in for jp.kshoji.driver.midi.util.UsbMidiDriver of the jp.kshoji USB MIDI driver, which is
 * not served on Maven Central. Written from the app's use of it: the callbacks the app overrides,
 * open() and close(). It handles class-compliant USB MIDI devices (audio class, MIDI streaming
 * subclass): it watches UsbManager's device list, asks for permission, reads the bulk IN endpoint
 * and turns the 4-byte USB-MIDI event packets into the callbacks below.
 */
package jp.kshoji.driver.midi.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.kshoji.driver.midi.device.MidiInputDevice;
import jp.kshoji.driver.midi.device.MidiOutputDevice;

public abstract class UsbMidiDriver {
    private static final String ACTION_USB_PERMISSION = "jp.kshoji.driver.midi.USB_PERMISSION";
    private static final int SUBCLASS_MIDI_STREAMING = 3;
    private static final long SCAN_INTERVAL_MS = 1000;

    private final Context context;
    private final UsbManager usbManager;
    /** Attach and detach callbacks run on the main thread; MIDI events on each device's reader thread. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<UsbDevice, Connection> connections = new HashMap<>();
    private final Set<UsbDevice> permissionRequested = new HashSet<>();
    private Thread watcher;
    private volatile boolean opened;

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Thread(UsbMidiDriver.this::scan).start();
        }
    };

    public UsbMidiDriver(@NonNull Context context) {
        this.context = context.getApplicationContext();
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /** Starts watching for devices; devices already plugged in are attached right away. */
    public final synchronized void open() {
        if (opened) {
            return;
        }
        opened = true;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(permissionReceiver, filter);
        }
        scan();
        watcher = new Thread(() -> {
            while (opened) {
                try {
                    Thread.sleep(SCAN_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
                scan();
            }
        }, "UsbMidiDriver");
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Stops watching and detaches every device, waiting up to 2 s for the watcher to end. */
    public final void close() {
        Thread w;
        synchronized (this) {
            if (!opened) {
                return;
            }
            opened = false;
            w = watcher;
            watcher = null;
            try {
                context.unregisterReceiver(permissionReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (w != null) {
            w.interrupt();
            try {
                w.join(2000);
            } catch (InterruptedException ignored) {
            }
        }
        synchronized (this) {
            for (UsbDevice device : new ArrayList<>(connections.keySet())) {
                detach(device);
            }
            permissionRequested.clear();
        }
    }

    private synchronized void scan() {
        if (!opened || usbManager == null) {
            return;
        }
        HashMap<String, UsbDevice> list = usbManager.getDeviceList();
        for (UsbDevice device : new ArrayList<>(connections.keySet())) {
            if (!list.containsValue(device)) {
                detach(device);
            }
        }
        for (UsbDevice device : list.values()) {
            if (connections.containsKey(device) || findMidiInterface(device) == null) {
                continue;
            }
            if (usbManager.hasPermission(device)) {
                attach(device);
            } else if (permissionRequested.add(device)) {
                Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
                int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
                usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
            }
        }
    }

    private static UsbInterface findMidiInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO
                    && usbInterface.getInterfaceSubclass() == SUBCLASS_MIDI_STREAMING) {
                return usbInterface;
            }
        }
        return null;
    }

    private void attach(UsbDevice device) {
        UsbInterface usbInterface = findMidiInterface(device);
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (usbInterface == null || connection == null || !connection.claimInterface(usbInterface, true)) {
            if (connection != null) {
                connection.close();
            }
            return;
        }
        UsbEndpoint in = null;
        UsbEndpoint out = null;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                continue;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                in = endpoint;
            } else {
                out = endpoint;
            }
        }
        Connection c = new Connection(device, connection, usbInterface,
                in != null ? new MidiInputDevice(device) : null,
                out != null ? new MidiOutputDevice(device) : null);
        connections.put(device, c);
        mainHandler.post(() -> {
            onDeviceAttached(device);
            if (c.input != null) {
                onMidiInputDeviceAttached(c.input);
            }
            if (c.output != null) {
                onMidiOutputDeviceAttached(c.output);
            }
        });
        if (in != null) {
            c.startReading(in);
        }
    }

    private void detach(UsbDevice device) {
        Connection c = connections.remove(device);
        if (c == null) {
            return;
        }
        c.close();
        mainHandler.post(() -> {
            if (c.input != null) {
                onMidiInputDeviceDetached(c.input);
            }
            if (c.output != null) {
                onMidiOutputDeviceDetached(c.output);
            }
            onDeviceDetached(device);
        });
    }

    private final class Connection {
        final UsbDevice device;
        final UsbDeviceConnection connection;
        final UsbInterface usbInterface;
        final MidiInputDevice input;
        final MidiOutputDevice output;
        volatile boolean running = true;
        UsbRequest request;

        Connection(UsbDevice device, UsbDeviceConnection connection, UsbInterface usbInterface, MidiInputDevice input, MidiOutputDevice output) {
            this.device = device;
            this.connection = connection;
            this.usbInterface = usbInterface;
            this.input = input;
            this.output = output;
        }

        void startReading(UsbEndpoint endpoint) {
            request = new UsbRequest();
            if (!request.initialize(connection, endpoint)) {
                return;
            }
            Thread reader = new Thread(() -> {
                int size = Math.max(4, endpoint.getMaxPacketSize());
                ByteBuffer buffer = ByteBuffer.allocate(size);
                while (running) {
                    buffer.clear();
                    if (!request.queue(buffer, size) || connection.requestWait() != request || !running) {
                        break;
                    }
                    byte[] data = buffer.array();
                    int length = buffer.position() > 0 ? buffer.position() : size;
                    for (int i = 0; i + 3 < length; i += 4) {
                        dispatch(input, data[i] & 0xff, data[i + 1] & 0xff, data[i + 2] & 0xff, data[i + 3] & 0xff);
                    }
                }
            }, "UsbMidiDriver-in");
            reader.setDaemon(true);
            reader.start();
        }

        void close() {
            running = false;
            if (request != null) {
                request.close();
            }
            connection.releaseInterface(usbInterface);
            connection.close();
        }
    }

    /** One USB-MIDI event packet: cable and code index number, then up to three MIDI bytes. */
    private void dispatch(MidiInputDevice sender, int header, int byte1, int byte2, int byte3) {
        int cable = header >> 4;
        int codeIndex = header & 0xf;
        int channel = byte1 & 0xf;
        switch (codeIndex) {
            case 0x0:
                if (header != 0 || byte1 != 0 || byte2 != 0 || byte3 != 0) {
                    onMidiMiscellaneousFunctionCodes(sender, cable, byte1, byte2, byte3);
                }
                break;
            case 0x1:
                onMidiCableEvents(sender, cable, byte1, byte2, byte3);
                break;
            case 0x2:
                if (byte1 == 0xf1) {
                    onMidiTimeCodeQuarterFrame(sender, cable, byte2);
                } else if (byte1 == 0xf3) {
                    onMidiSongSelect(sender, cable, byte2);
                } else {
                    onMidiSystemCommonMessage(sender, cable, new byte[]{(byte) byte1, (byte) byte2});
                }
                break;
            case 0x3:
                if (byte1 == 0xf2) {
                    onMidiSongPositionPointer(sender, cable, byte2 | (byte3 << 7));
                } else {
                    onMidiSystemCommonMessage(sender, cable, new byte[]{(byte) byte1, (byte) byte2, (byte) byte3});
                }
                break;
            case 0x4:
            case 0x7:
                // Each packet's SysEx bytes reach onMidiSystemExclusive on their own, one to three
                // at a time. The real driver collects the whole message up to its end byte before
                // calling back.
                onMidiSystemExclusive(sender, cable, new byte[]{(byte) byte1, (byte) byte2, (byte) byte3});
                break;
            case 0x5:
                onMidiSystemExclusive(sender, cable, new byte[]{(byte) byte1});
                break;
            case 0x6:
                onMidiSystemExclusive(sender, cable, new byte[]{(byte) byte1, (byte) byte2});
                break;
            case 0x8:
                onMidiNoteOff(sender, cable, channel, byte2, byte3);
                break;
            case 0x9:
                onMidiNoteOn(sender, cable, channel, byte2, byte3);
                break;
            case 0xa:
                onMidiPolyphonicAftertouch(sender, cable, channel, byte2, byte3);
                break;
            case 0xb:
                onMidiControlChange(sender, cable, channel, byte2, byte3);
                break;
            case 0xc:
                onMidiProgramChange(sender, cable, channel, byte2);
                break;
            case 0xd:
                onMidiChannelAftertouch(sender, cable, channel, byte2);
                break;
            case 0xe:
                onMidiPitchWheel(sender, cable, channel, byte2 | (byte3 << 7));
                break;
            case 0xf:
                dispatchSingleByte(sender, cable, byte1);
                break;
            default:
                break;
        }
    }

    private void dispatchSingleByte(MidiInputDevice sender, int cable, int byte1) {
        switch (byte1) {
            case 0xf6: onMidiTuneRequest(sender, cable); break;
            case 0xf8: onMidiTimingClock(sender, cable); break;
            case 0xfa: onMidiStart(sender, cable); break;
            case 0xfb: onMidiContinue(sender, cable); break;
            case 0xfc: onMidiStop(sender, cable); break;
            case 0xfe: onMidiActiveSensing(sender, cable); break;
            case 0xff: onMidiReset(sender, cable); break;
            default: onMidiSingleByte(sender, cable, byte1); break;
        }
    }

    public abstract void onDeviceAttached(@NonNull UsbDevice usbDevice);
    public abstract void onDeviceDetached(@NonNull UsbDevice usbDevice);
    public abstract void onMidiInputDeviceAttached(@NonNull MidiInputDevice midiInputDevice);
    public abstract void onMidiInputDeviceDetached(@NonNull MidiInputDevice midiInputDevice);
    public abstract void onMidiOutputDeviceAttached(@NonNull MidiOutputDevice midiOutputDevice);
    public abstract void onMidiOutputDeviceDetached(@NonNull MidiOutputDevice midiOutputDevice);

    public abstract void onMidiMiscellaneousFunctionCodes(@NonNull MidiInputDevice sender, int cable, int byte1, int byte2, int byte3);
    public abstract void onMidiCableEvents(@NonNull MidiInputDevice sender, int cable, int byte1, int byte2, int byte3);
    public abstract void onMidiSystemCommonMessage(@NonNull MidiInputDevice sender, int cable, byte[] bytes);
    public abstract void onMidiSystemExclusive(@NonNull MidiInputDevice sender, int cable, byte[] systemExclusive);
    public abstract void onMidiNoteOff(@NonNull MidiInputDevice sender, int cable, int channel, int note, int velocity);
    public abstract void onMidiNoteOn(@NonNull MidiInputDevice sender, int cable, int channel, int note, int velocity);
    public abstract void onMidiPolyphonicAftertouch(@NonNull MidiInputDevice sender, int cable, int channel, int note, int pressure);
    public abstract void onMidiControlChange(@NonNull MidiInputDevice sender, int cable, int channel, int function, int value);
    public abstract void onMidiProgramChange(@NonNull MidiInputDevice sender, int cable, int channel, int program);
    public abstract void onMidiChannelAftertouch(@NonNull MidiInputDevice sender, int cable, int channel, int pressure);
    public abstract void onMidiPitchWheel(@NonNull MidiInputDevice sender, int cable, int channel, int amount);
    public abstract void onMidiSingleByte(@NonNull MidiInputDevice sender, int cable, int byte1);
    public abstract void onMidiTimeCodeQuarterFrame(@NonNull MidiInputDevice sender, int cable, int timing);
    public abstract void onMidiSongSelect(@NonNull MidiInputDevice sender, int cable, int song);
    public abstract void onMidiSongPositionPointer(@NonNull MidiInputDevice sender, int cable, int position);
    public abstract void onMidiTuneRequest(@NonNull MidiInputDevice sender, int cable);
    public abstract void onMidiTimingClock(@NonNull MidiInputDevice sender, int cable);
    public abstract void onMidiStart(@NonNull MidiInputDevice sender, int cable);
    public abstract void onMidiContinue(@NonNull MidiInputDevice sender, int cable);
    public abstract void onMidiStop(@NonNull MidiInputDevice sender, int cable);
    public abstract void onMidiActiveSensing(@NonNull MidiInputDevice sender, int cable);
    public abstract void onMidiReset(@NonNull MidiInputDevice sender, int cable);

    /** Registered parameter numbers are not assembled by this stand-in; the default ignores them. */
    public void onMidiRPNReceived(@NonNull MidiInputDevice sender, int cable, int channel, int function, int value) {
    }
}
