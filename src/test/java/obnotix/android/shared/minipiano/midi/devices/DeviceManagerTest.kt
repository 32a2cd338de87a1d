/*
 * Tests DeviceManager against an in-memory transport and a recording key listener under
 * Robolectric. Each test builds a manager over FakeTransport instances, calls startAll, stopAll or
 * disconnect, then runs the main looper with idle before asserting, so any main-thread work those
 * calls queued has run first. Auto-connect choices are steered through default shared preferences.
 * The last test feeds raw MIDI bytes through MidiInputReceiver into the manager's eventDispatcher.
 * That test also swaps the app-wide PianoSettings.deviceManager, so tearDown puts back the value
 * seen when the test instance was made and stops Koin.
 */
package obnotix.android.shared.minipiano.midi.devices

import android.content.Context
import android.os.Looper
import android.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import obnotix.android.shared.minipiano.PianoSettings
import obnotix.android.shared.minipiano.device.ConnectableDevice
import obnotix.android.shared.minipiano.device2.MidiInputReceiver
import obnotix.android.shared.visualpiano.abstracts.NoteInputListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import obnotix.android.shared.minipiano.manager.MidiTransport as Transport

@RunWith(RobolectricTestRunner::class)
class DeviceManagerTest {

    /**
     * The same name fills every string argument of the constructor, so only name and id set one
     * instance apart from another.
     */
    private class Device(name: String, id: Int) : ConnectableDevice<String>(name, "maker", name, id, name)

    /** A transport that connects at once and remembers what it was asked to do. */
    private class FakeTransport(context: Context, vararg devices: Device) : Transport(context) {
        /**
         * Widened to ConnectableDevice<*> so getDevices can hand the devices back in constructor
         * order, which the tests expect to come out as A then B.
         */
        val list = devices.toList<ConnectableDevice<*>>()
        val connected = mutableListOf<ConnectableDevice<*>>()
        var started = false
        override fun isActive() = true
        override fun accepts(device: ConnectableDevice<*>) = device is Device
        override fun getDevices() = list
        /**
         * Connecting records the device and publishes it on the inherited selectedDevice at once,
         * with no handshake; disconnect removes it and clears the selection to null, which the
         * deselect test reads back from the manager.
         */
        override fun connect(device: ConnectableDevice<*>) {
            connected += device
            selectedDevice.value = device
        }
        override fun disconnect(device: ConnectableDevice<*>) {
            connected -= device
            selectedDevice.value = null
        }
        override fun start() { started = true }
        override fun stop() { started = false }
    }

    /**
     * Records every call as one string, so a test can check the whole order of calls with a single
     * assertEquals.
     */
    private class Keys : NoteInputListener {
        val log = mutableListOf<String>()
        override fun pressKey(key: Int, amount: Float, isAccomp: Boolean) { log += "press $key $amount" }
        override fun releaseKey(key: Int) { log += "release $key" }
        override fun setSustain(isSustained: Boolean) { log += "sustain $isSustained" }
        override fun releaseAllKeys() { log += "releaseAll" }
        /**
         * Every Keys instance equals every other and shares one hash, so
         * unregisterListener(Keys()) in the last test removes the one that was registered.
         */
        override fun equals(other: Any?) = other is Keys
        override fun hashCode() = 1
    }

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * JUnit makes a new instance per test, so this holds the app-wide manager as it was when this
     * test began.
     */
    private val previousConfig = PianoSettings.deviceManager

    @After
    fun tearDown() {
        // the app-wide device manager of earlier tests stays for the tests that come after
        PianoSettings.deviceManager = previousConfig
        stopKoin()
    }

    /**
     * Without this the assertions would run before any work the preceding manager calls left
     * queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startListsDevicesAndConnectsTheSavedOne() {
        // The saved name "B" must win over A, which is the first listed device and the one chosen
        // when nothing is saved.
        prefs.edit().putString("midi_autoconnect_device_name", "B").apply()
        val transport = FakeTransport(context, Device("A", 1), Device("B", 2))
        val manager = DeviceManager(context, listOf(transport))

        manager.startAll()
        idle()

        assertTrue(transport.started)
        assertTrue(manager.isRunning())
        assertEquals(listOf("A", "B"), manager.availableDevices.value!!.map { it.name })
        assertEquals("B", manager.selectedDevice.value!!.name)
    }

    @Test
    fun autoConnectFallsBackToFirstDeviceAndCanBeOff() {
        val transport = FakeTransport(context, Device("A", 1), Device("B", 2))
        val manager = DeviceManager(context, listOf(transport))
        manager.startAll()
        idle()
        // With no saved name and auto-connect at its default, the first device, A, is connected.
        assertEquals("A", manager.selectedDevice.value!!.name)

        // With auto-connect switched off, a fresh manager over C starts but its transport records
        // no connect.
        prefs.edit().putBoolean("midi_autoconnect", false).apply()
        val other = FakeTransport(context, Device("C", 3))
        DeviceManager(context, listOf(other)).startAll()
        idle()
        assertTrue(other.connected.isEmpty())
    }

    @Test
    fun deselectingAFreshWrapperClosesTheConnectedOne() {
        val connectedOne = Device("A", 1)
        val transport = FakeTransport(context, connectedOne)
        val manager = DeviceManager(context, listOf(transport))
        manager.startAll()
        idle()

        // A new Device with the same name and id as the connected one; the transport must still
        // lose A and the selection must become null.
        manager.disconnect(Device("A", 1))
        idle()

        assertTrue(transport.connected.isEmpty())
        assertEquals(null, manager.selectedDevice.value)
    }

    @Test
    fun keepActiveOnlyWhileConnected() {
        val transport = FakeTransport(context, Device("A", 1))
        val manager = DeviceManager(context, listOf(transport))
        // The flag alone is not enough: this is false before startAll because nothing is
        // connected, and true once A, the only device, is auto-connected.
        manager.setKeepDeviceActiveWhenScreenOff(true)
        assertFalse(manager.isConnectedAndKeepActive)

        manager.startAll()
        idle()
        assertTrue(manager.isConnectedAndKeepActive)

        // stopAll must both stop the manager and call stop on each transport.
        manager.stopAll()
        idle()
        assertFalse(manager.isRunning())
        assertFalse(transport.started)
    }

    @Test
    fun receiverBytesReachTheRegisteredKeyboard() {
        // With no transports, input reaches the manager only through the receiver built on its
        // eventDispatcher.
        val manager = DeviceManager(context, listOf())
        PianoSettings.deviceManager = manager
        val keys = Keys()
        manager.registerListener(keys)
        val receiver = MidiInputReceiver(manager.eventDispatcher)

        // note on 60 vel 127, a clock tick, note on 62 vel 0 (= off) in running status, note off 60,
        // sustain pedal down
        val bytes = byteArrayOf(0x90.toByte(), 60, 127, 0xF8.toByte(), 62, 0, 0x80.toByte(), 60, 0, 0xB0.toByte(), 64, 127)
        // Trace: velocity 127 gives an amount of 127/127 = 1.0, the 0xF8 tick adds nothing to the
        // log, and 62, 0 is still read as a note on because running status survives real-time
        // bytes under the MIDI standard.
        receiver.send(bytes, 0, bytes.size)
        assertEquals(listOf("press 60 1.0", "release 62", "release 60", "sustain true"), keys.log)

        keys.log.clear()
        val soft = byteArrayOf(0x90.toByte(), 64, 32)
        receiver.send(soft, 0, soft.size)
        manager.setVelocityEnabled(false)
        receiver.send(soft, 0, soft.size)
        // Velocity 32 becomes 32/127, about 0.252; once velocity is disabled, the same bytes press
        // at the full 1.0.
        assertEquals(listOf("press 64 ${32 / 127f}", "press 64 1.0"), keys.log)

        manager.unregisterListener(Keys())
        // After unregistering, a third send leaves the log at its two entries.
        receiver.send(soft, 0, soft.size)
        assertEquals(2, keys.log.size)
    }
}
