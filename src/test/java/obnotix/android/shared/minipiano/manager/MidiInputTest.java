/*
 * Drives MIDI input end to end. The app starts from its splash screen, and its device manager
 * finds two keyboards: one served by the platform MIDI service and one on the USB host. The
 * settings MIDI tab selects between them, and notes from either keyboard press keys on the touch
 * piano and reach the sampler. The platform keyboard's output port is a FIFO: the test writes
 * packets into one end, and the app reads from the descriptor it was handed. Because devices work
 * on other threads, await polls by alternating looper time with real sleeps. Reflection resets the
 * app's once-only initialisation and reaches the USB connection.
 */
package obnotix.android.shared.minipiano.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.midi.IMidiDeviceListener;
import android.media.midi.IMidiDeviceOpenCallback;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import audio.sampler.engine.core.api.SamplerListener;
import audio.sampler.engine.core.api.playback.Sampler;
import obnotix.android.shared.minipiano.MiniPianoApp;
import obnotix.android.shared.minipiano.PianoSettings;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.SplashScreenActivity;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;
import obnotix.android.shared.minipiano.fragments.dualplayer.KeyboardFragment;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.PianoSettingsActivity;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.SettingsTabsFragment;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.android.shared.visualpiano.implementations.pianos.TouchPiano;

/**
 * MIDI keyboards as the app meets them: one offered by the platform MIDI service (a service
 * registered with Robolectric's ServiceManager, its output port a FIFO the test writes packets
 * into) and one legacy USB device on Robolectric's USB host, read by the USB driver stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MidiInputTest {

    /**
     * The app-wide device manager from before this test; tearDown puts it back.
     */
    private final obnotix.android.shared.minipiano.midi.devices.DeviceManager previousConfig = PianoSettings.deviceManager;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new service for each test instance, registered in setUp. Its portWriter and portClosed
     * show what the app did with the port.
     */
    private final MidiService service = new MidiService();
    private UsbDevice usbDevice;

    @Before
    public void setUp() throws Exception {
        // Declares MIDI and multitouch support on the shadowed package manager, so feature checks
        // in the app pass.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MIDI, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        // "midi" is the name behind Context.MIDI_SERVICE, so the app's MidiManager talks to this
        // service.
        ShadowServiceManager.addBinderService("midi", IMidiManager.class, service);
        usbDevice = usbMidiDevice();
        // The true flag grants permission for the device, so it can be opened without a permission
        // prompt.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usbDevice, true);
    }

    @After
    public void tearDown() {
        // Stops only a manager this test created; the restored earlier one keeps running.
        if (PianoSettings.deviceManager != null && PianoSettings.deviceManager != previousConfig) {
            PianoSettings.deviceManager.stopAll();
        }
        // the app-wide device manager of earlier tests stays for the tests that come after
        PianoSettings.deviceManager = previousConfig;
        // Stops the global Koin context so the next test's startup does not find one already
        // started.
        org.koin.core.context.DefaultContextExtKt.stopKoin();
    }

    /** Starts the app from its splash (which initialises it and sets up the devices) and returns the main screen's intent. */
    private Intent startApp() throws Exception {
        // MiniPianoApp initialises once per process; each test has a new Application.
        Field initialized = MiniPianoApp.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Clearing the static flag makes the new Application initialise again.
        initialized.set(null, false);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        // Up to 200 rounds of 100 ms looper time and 50 ms real sleep, about 30 s combined, until
        // the splash starts its next activity.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(next);
        // Both keyboards must be listed before continuing; the started intent alone does not mean
        // device discovery has finished.
        await(() -> PianoSettings.deviceManager != null && PianoSettings.deviceManager.getAvailableDevices().getValue().size() == 2);
        return next;
    }

    @Test
    public void midiTabListsBothDevicesAndSelectsAndDeselects() throws Exception {
        // With autoconnect off, neither device is selected until a row is clicked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("midi_autoconnect", false).apply();
        startApp();
        PianoSettingsActivity settings = openMidiTab();
        ViewGroup rows = settings.findViewById(R.id.content_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals("Stage Keys", name(rows.getChildAt(0)));
        // The platform row shows the name from the service's properties, and the USB row's name
        // ends in "Legacy USB".
        assertTrue(name(rows.getChildAt(1)).endsWith("Legacy USB"));

        rows.getChildAt(0).performClick();
        // Selecting the platform row opens its output port, which sets portWriter, and checks the
        // row. The device's name is then stored as the autoconnect choice.
        await(() -> service.portWriter != null && checked(rows, 0));
        assertEquals("Stage Keys", PreferenceManager.getDefaultSharedPreferences(app).getString("midi_autoconnect_device_name", null));

        rows.getChildAt(1).performClick();
        await(() -> checked(rows, 1));
        // Selecting the USB row closes the platform port and unchecks the first row, so only one
        // device is selected at a time.
        assertTrue("platform port closed", service.portClosed);
        assertFalse(checked(rows, 0));

        rows.getChildAt(1).performClick();
        // Clicking the selected row again deselects it and leaves no selected device.
        await(() -> !checked(rows, 1));
        assertEquals(null, PianoSettings.deviceManager.getSelectedDevice().getValue());
    }

    @Test
    public void notesFromBothDevicesPressKeysAndPlayTheSampler() throws Exception {
        // The "single" piano type gives the activity a KeyboardFragment with one TouchPiano, which
        // the cast below relies on.
        KoinJavaComponent.<PianoPreferences>get(PianoPreferences.class).setPianoTypeId("single");
        Intent main = startApp();
        // autoconnect (on by default) picked the first listed device: the platform one
        await(() -> service.portWriter != null);
        PianoFragmentActivity activity = Robolectric.buildActivity(PianoFragmentActivity.class, main).setup().get();
        KeyboardFragment fragment = (KeyboardFragment) activity.getPianoFragment();
        TouchPiano piano = activity.findViewById(R.id.touch_piano);
        // The piano gets an 800 by 300 pixel layout by hand, so getKeyAt can map coordinates to a
        // key without a real screen.
        piano.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        piano.layout(0, 0, 800, 300);
        idle();
        PianoKey key = piano.getKeyAt(0, 350, 280);
        int note = key.getNote().getNoteNumber();
        // The key is matched by its own note, but the sampler gets the note shifted by the
        // transpose setting; for example, note 60 with transpose 2 plays 62.
        int played = note + KoinJavaComponent.<PianoPreferences>get(PianoPreferences.class).getTranspose();
        // Sampler callbacks may come from another thread, so the synchronized list keeps the adds
        // and the polling reads consistent.
        List<String> engine = Collections.synchronizedList(new ArrayList<>());
        Sampler sampler = (Sampler) field(fragment, "sampler", KeyboardFragment.class);
        sampler.setListener(new SamplerListener() {
            @Override public void onSustainChanged(boolean sustain) { engine.add("sustain " + sustain); }
            @Override public void onNoteOff(int n, int slot) { engine.add("off " + n); }
            @Override public void onNoteOn(int n, int slot, float velocity, boolean hold) { engine.add("on " + n); }
        });

        // A standard MIDI note-on: status 0x90 (channel 1), the key's note, velocity 100.
        service.send(0x90, note, 100);
        await(() -> key.isPressed() && engine.contains("on " + played));
        // Status 0x80 is a note-off; it releases the key and stops the transposed note.
        service.send(0x80, note, 0);
        await(() -> !key.isPressed() && engine.contains("off " + played));
        // Control change 0xB0 on controller 64, the sustain pedal, with value 127 turns sustain
        // on.
        service.send(0xB0, 64, 127);
        await(() -> engine.contains("sustain true"));

        // the legacy USB keyboard: selecting it in the manager's list closes the platform port
        PianoSettings.deviceManager.connect(PianoSettings.deviceManager.getAvailableDevices().getValue().get(1));
        await(() -> service.portClosed);
        // Clearing the log means the later waits see only events from the USB keyboard.
        engine.clear();
        UsbDeviceConnection usb = usbConnection();
        // USB MIDI event packets are four bytes: a code index (0x9 note-on, 0x8 note-off) followed
        // by the three MIDI bytes. Robolectric returns this data to reads on that connection.
        shadowOf(usb).writeIncomingData(new byte[]{0x09, (byte) 0x90, (byte) note, 64});
        await(() -> key.isPressed() && engine.contains("on " + played));
        shadowOf(usb).writeIncomingData(new byte[]{0x08, (byte) 0x80, (byte) note, 0});
        await(() -> !key.isPressed() && engine.contains("off " + played));
    }

    // ---- the host side ----

    private static PianoSettingsActivity openMidiTab() {
        // This activity is built but never set up; it only provides a context for saving the tab
        // choice, so the settings screen opens on the MIDI tab.
        PianoFragmentActivity main = Robolectric.buildActivity(PianoFragmentActivity.class).get();
        SettingsTabsFragment.saveSelectedTab(main, SettingsTabsFragment.SettingsTab.Midi);
        PianoSettingsActivity activity = Robolectric.buildActivity(PianoSettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.device_name)).getText().toString();
    }

    private static boolean checked(ViewGroup rows, int index) {
        // The bound check makes a row that is not there yet read as unchecked instead of throwing.
        return index < rows.getChildCount() && ((CheckBox) rows.getChildAt(index).findViewById(R.id.device_checkbox)).isChecked();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 10 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 10 ms real sleep plus 10 ms looper time, about 3 s of real time. The
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The USB connection the driver stand-in opened for the keyboard (Robolectric makes a new one per open). */
    private UsbDeviceConnection usbConnection() throws Exception {
        // Goes from the manager's private transports list to the USB transport's driver, then to
        // the connections map declared on the driver's superclass. That map is keyed by the
        // UsbDevice added in setUp, and the connection is read from the matching entry.
        for (obnotix.android.shared.minipiano.manager.MidiTransport transport : transports()) {
            if (transport instanceof UsbMidiManager) {
                Object driver = field(transport, "driver");
                Map<?, ?> connections = (Map<?, ?>) field(driver, "connections", driver.getClass().getSuperclass());
                return (UsbDeviceConnection) field(connections.get(usbDevice), "connection");
            }
        }
        throw new AssertionError("no USB transport");
    }

    @SuppressWarnings("unchecked")
    private static List<obnotix.android.shared.minipiano.manager.MidiTransport> transports() throws Exception {
        return (List<obnotix.android.shared.minipiano.manager.MidiTransport>) field(PianoSettings.deviceManager, "transports");
    }

    /**
     * Only finds fields declared on the owner's own class; inherited ones need the three-argument
     * form with the declaring class.
     */
    private static Object field(Object owner, String name) throws Exception {
        return field(owner, name, owner.getClass());
    }

    private static Object field(Object owner, String name, Class<?> cls) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static UsbDevice usbMidiDevice() {
        // An audio-class interface with subclass 3 (MIDI streaming) and one bulk IN endpoint,
        // address 0x81, with 4-byte packets, the size of the USB packets written in the notes
        // test.
        UsbInterface midi = new UsbInterface(0, 0, "MIDI", UsbConstants.USB_CLASS_AUDIO, 3, 0);
        midi.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 4, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 0);
        configuration.setInterfaces(new Parcelable[]{midi});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Acme", "Old Keys", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, true, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return "1"; }
                });
    }

    /** The platform MIDI service with one keyboard that has one output port. */
    static final class MidiService extends IMidiManager.Stub {
        /**
         * A USB-type device with no input ports and one output port named "out"; its display name
         * comes from the properties bundle.
         */
        final MidiDeviceInfo info;
        /**
         * Set by the server thread when the port opens and read by the test thread; volatile makes
         * the new value visible to the polling thread.
         */
        volatile FileOutputStream portWriter;
        volatile boolean portClosed;
        IMidiDeviceListener listener;

        MidiService() {
            Bundle properties = new Bundle();
            properties.putString(MidiDeviceInfo.PROPERTY_NAME, "Stage Keys");
            info = new MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, 7, 0, 1, new String[0], new String[]{"out"}, properties, false, MidiDeviceInfo.PROTOCOL_UNKNOWN);
        }

        /** One MIDI message as a port packet: type 1 (data), the bytes, an 8-byte timestamp. */
        void send(int status, int data1, int data2) throws IOException {
            // Each call writes one 12-byte packet and flushes it at once. It needs the port to be
            // open already, or portWriter is still null.
            portWriter.write(new byte[]{1, (byte) status, (byte) data1, (byte) data2, 0, 0, 0, 0, 0, 0, 0, 0});
            portWriter.flush();
        }

        private final IMidiDeviceServer server = new IMidiDeviceServer.Stub() {
            @Override public FileDescriptor openOutputPort(IBinder token, int portNumber) {
                try {
                    // createTempFile only reserves a unique path; the file is deleted so that
                    // mkfifo can create a named pipe there, which needs the mkfifo command on the
                    // host.
                    File fifo = File.createTempFile("midi-port", "");
                    fifo.delete();
                    new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
                    // Opening the FIFO read-write does not wait for a writer, unlike opening one
                    // end alone. That lets the FileOutputStream open at once, and the app reads
                    // whatever portWriter writes.
                    RandomAccessFile port = new RandomAccessFile(fifo, "rw");
                    // Reset on every open, so a reopened port counts as open until closePort runs.
                    portClosed = false;
                    portWriter = new FileOutputStream(fifo);
                    return port.getFD();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            @Override public void closePort(IBinder token) { portClosed = true; }
            @Override public FileDescriptor openInputPort(IBinder token, int portNumber) { return null; }
            @Override public void closeDevice() {}
            @Override public int connectPorts(IBinder token, FileDescriptor fd, int outputPortNumber) { return 0; }
            @Override public MidiDeviceInfo getDeviceInfo() { return info; }
            @Override public void setDeviceInfo(MidiDeviceInfo deviceInfo) {}
        };

        @Override public MidiDeviceInfo[] getDevices() { return new MidiDeviceInfo[]{info}; }
        @Override public MidiDeviceInfo[] getDevicesForTransport(int transport) { return getDevices(); }
        @Override public void registerListener(IBinder token, IMidiDeviceListener l) { listener = l; }
        @Override public void unregisterListener(IBinder token, IMidiDeviceListener l) { listener = null; }
        /**
         * Every open request is answered at once, with the single device server and a fresh binder
         * token.
         */
        @Override public void openDevice(IBinder token, MidiDeviceInfo device, IMidiDeviceOpenCallback callback) {
            try {
                callback.onDeviceOpened(server, new Binder());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        @Override public void openBluetoothDevice(IBinder token, android.bluetooth.BluetoothDevice device, IMidiDeviceOpenCallback callback) {}
        @Override public void closeDevice(IBinder clientToken, IBinder deviceToken) {}
        @Override public MidiDeviceInfo registerDeviceServer(IMidiDeviceServer s, int in, int out, String[] inNames, String[] outNames, Bundle properties, int type, int protocol) { return null; }
        @Override public void unregisterDeviceServer(IMidiDeviceServer s) {}
        @Override public MidiDeviceInfo getServiceDeviceInfo(String packageName, String className) { return null; }
        @Override public MidiDeviceStatus getDeviceStatus(MidiDeviceInfo deviceInfo) { return null; }
        @Override public void setDeviceStatus(IMidiDeviceServer s, MidiDeviceStatus status) {}
        @Override public void updateTotalBytes(IMidiDeviceServer s, int inputBytes, int outputBytes) {}
    }
}
