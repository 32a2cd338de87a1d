/*
 * Gathers the MIDI devices of several transports into one list, connects a single chosen device,
 * and passes its note events to listeners through one shared event dispatcher. Transports call
 * back into this manager on attach and detach, and a coroutine for each transport mirrors that
 * transport's selected-device flow into selectedDevice, which also drives the connect and
 * disconnect toasts and the analytics report. Shared preferences hold the autoconnect switch, the
 * last connected device name, and the velocity and keep-active settings. startAll starts the
 * active transports before any autoconnect is tried, and connect always drops the current device
 * before opening the new one.
 */
package obnotix.android.shared.minipiano.midi.devices

import android.content.Context
import android.os.Build
import android.preference.PreferenceManager
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import music.midi.core.io.input.events.MidiEventDispatcher
import music.midi.core.io.input.events.adapter.NoteInputListenerAdapter
import pelrofen.PelroFenManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import obnotix.android.shared.di.Reporter
import obnotix.android.shared.diagnostics.statsd.AnalyticsTracker
import obnotix.android.shared.minipiano.R
import obnotix.android.shared.minipiano.helper.UiHelper
import obnotix.android.shared.minipiano.device.BluetoothMidiDevice
import obnotix.android.shared.minipiano.device.ConnectableDevice
import obnotix.android.shared.minipiano.device.MidiDeviceInfoDevice
import obnotix.android.shared.minipiano.device.UsbMidiDevice
import obnotix.android.shared.minipiano.manager.MidiTransport
import obnotix.android.shared.minipiano.manager.UsbMidiManager
import obnotix.android.shared.minipiano.preferences.BooleanPreference
import obnotix.android.shared.visualpiano.abstracts.NoteInputListener

class DeviceManager(
    private val context: Context,
    private val transports: List<MidiTransport>
) : DeviceController, KoinComponent {

    enum class AppVisibility {
        Foreground, Background
    }

    /**
     * Plain snapshot of the last gathered list, read at once by autoConnect, while devicesLiveData
     * gets the same list by post and may lag behind it.
     */
    private var devices = listOf<ConnectableDevice<*>>()
    private val devicesLiveData = MutableLiveData<List<ConnectableDevice<*>>>(listOf())
    private val selectedDeviceLiveData = MutableLiveData<ConnectableDevice<*>>()
    override val eventDispatcher = MidiEventDispatcher()

    private val analyticsTracker: AnalyticsTracker by inject()

    /**
     * Each transport gets this manager as its controller. A coroutine on the main thread then
     * copies the transport's selected-device flow into selectedDeviceLiveData, which is why value
     * can be set directly there.
     */
    init {
        transports.forEach {
            it.controller = this
            MainScope().launch {
                it.selectedDevice.onEach { device ->
                    val oldValue = selectedDeviceLiveData.value
                    // A null after a non-null value means the device was dropped, so the old one
                    // is named in the toast before it is replaced. With several transports, a null
                    // from any of them clears the shared selection.
                    if (device == null && oldValue != null)
                        showDisconnectedToast(oldValue)
                    selectedDeviceLiveData.value = device
                    device?.let { showConnectedToast(it) }

                    /* Report the type of the newly selected device */
                    try {
                        // trackDevice already catches and logs its own errors, including unknown
                        // device types.
                        device?.let { trackDevice(this@DeviceManager, device) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Reporter.logThrowable(e)
                    }
                }.collect()
            }
        }
    }

    /**
     * JvmName renames the generated setter so it does not clash on the JVM with the public
     * setKeepDeviceActiveWhenScreenOff method below; the same holds for storeVelocityEnabled.
     */
    @set:JvmName("storeKeepDeviceActiveWhenScreenOff")
    private var keepDeviceActiveWhenScreenOff by BooleanPreference(
        PreferenceManager.getDefaultSharedPreferences(context),
        "midi_keep_active", false)
    @set:JvmName("storeVelocityEnabled")
    private var velocityEnabled by BooleanPreference(
        PreferenceManager.getDefaultSharedPreferences(context),
        "midi_velocity", true)

    val availableDevices: MutableLiveData<List<ConnectableDevice<*>>>
        get() = devicesLiveData

    /**
     * Null until setMode is called; only Background changes behaviour, in disconnect.
     */
    private var mode: AppVisibility? = null

    fun setMode(mode: AppVisibility?) {
        this.mode = mode
    }

    val selectedDevice: MutableLiveData<ConnectableDevice<*>>
        get() = selectedDeviceLiveData

    private var isRunning = false
    fun isRunning(): Boolean = isRunning

    /**
     * isRunning becomes true even if no transport is active. The list is rebuilt before
     * autoConnect because autoConnect reads the devices snapshot.
     */
    fun startAll() {
        transports.forEach {
            if (it.isActive)
                it.start()
        }
        isRunning = true
        updateDevices()
        autoConnect()
    }

    /**
     * Every transport is stopped, active or not.
     */
    fun stopAll() {
        transports.forEach {
            it.stop()
        }
        isRunning = false
        updateDevices()
    }

    /**
     * Only UsbMidiManager transports are restarted, stopped first if already started. Other types
     * are left alone, and the device list is not rebuilt here.
     */
    fun refreshConnections() {
        transports.forEach {
            when (it) {
                is UsbMidiManager -> {
                    if (it.isStarted) {
                        it.stop()
                    }
                    it.start()
                }
            }
        }
    }

    /**
     * With autoconnect off, nothing will connect the new device, so the user is told by toast.
     * With it on, autoConnect may connect this device or the saved one if none is selected.
     */
    override fun onDeviceAttached(device: ConnectableDevice<*>) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val autoconnect = prefs.getBoolean("midi_autoconnect", true)
        if (!autoconnect) {
            UiHelper.showToast(context, context.getString(R.string.midi_device_attached).format(device.name))
        }
        updateDevices()
        autoConnect()
    }

    /**
     * Only a detach of the selected device disconnects; any other detach just refreshes the list.
     */
    override fun onDeviceDetached(device: ConnectableDevice<*>) {
        if (device == selectedDeviceLiveData.value) {
            selectedDeviceLiveData.value?.let { disconnect(it) }
        }
        updateDevices()
    }

    /**
     * The first transport in list order that accepts the device wins. Null makes the transport
     * step of connect and disconnect do nothing.
     */
    private fun findTransport(device: ConnectableDevice<*>): MidiTransport? {
        transports.forEach {
            if (it.accepts(device))
                return it
        }
        return null
    }

    /**
     * Nothing happens when autoconnect is off or a device is already selected. Otherwise the saved
     * name picks the device, else the first in transport order. With devices [A, B] and saved name
     * B, B is connected; with an unknown name, A is; an empty list connects nothing.
     */
    private fun autoConnect() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val autoconnect = prefs.getBoolean("midi_autoconnect", true)
        if (autoconnect) {
            if (selectedDeviceLiveData.value != null)
                return
            val name = prefs.getString("midi_autoconnect_device_name", null)
            val d = devices.find { it.name == name }
            if (d != null) {
                connect(d)
                return
            } else if (devices.isNotEmpty()) {
                connect(devices[0])
            }
        }
    }

    /* Private methods */

    private fun updateDevices() {
        // Devices are concatenated in transport order. Posted, because the lifecycle calls come
        // from background threads.
        val list = mutableListOf<ConnectableDevice<*>>()
        transports.forEach {
            list.addAll(it.devices)
        }
        devices = list
        devicesLiveData.postValue(list)
    }

    fun disconnect(requested: ConnectableDevice<*>) {
        // The selected instance holds the open connection; an equal wrapper from a newer list
        // stands for it.
        val device = selectedDeviceLiveData.value?.takeIf { it == requested } ?: requested
        val oldTransport = findTransport(device)
        oldTransport?.let {
            try {
                it.disconnect(device)
            } catch (e: Exception) {
                Reporter.logThrowable(e)
            }
            // The dispatcher is reset after every disconnect attempt, even when the transport
            // threw.
            eventDispatcher.reset()

            // Once the device is gone while in the background, there is nothing left to keep active
            if (mode == AppVisibility.Background && keepDeviceActiveWhenScreenOff) {
                PelroFenManager.getSampler()?.pauseAsync()
                stopAll()
            }

            // The list is rebuilt only when a transport was found for the device.
            updateDevices()
        }
    }

    /**
     * The current selection is dropped even if no transport accepts the new device. connect never
     * sets selectedDevice itself; that changes only through the transport flows collected in init.
     * The autoconnect name is saved only once a transport has taken the device.
     */
    fun connect(device: ConnectableDevice<*>) {
        selectedDeviceLiveData.value?.let { disconnect(it) }
        val newTransport = findTransport(device)
        newTransport?.let {
            it.connect(device)
            val name = device.name
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("midi_autoconnect_device_name", name).apply()
        }
    }


    val isAutoconnectEnabled: Boolean
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean("midi_autoconnect", true)
        }

    fun setAutoconnectDeviceName(name: String) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit().putString("midi_autoconnect_device_name", name).apply()
    }

    /**
     * Turning autoconnect on connects a device at once if none is selected.
     */
    fun setAutoconnectEnabled(autoconnectEnabled: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit().putBoolean("midi_autoconnect", autoconnectEnabled).apply()
        autoConnect()
    }


    fun setKeepDeviceActiveWhenScreenOff(keep: Boolean) {
        keepDeviceActiveWhenScreenOff = keep
    }

    val isKeepDeviceActiveWhenScreenOff: Boolean
        get() = keepDeviceActiveWhenScreenOff


    fun setVelocityEnabled(velocity: Boolean) {
        this.velocityEnabled = velocity
    }

    override val isVelocityEnabled: Boolean
        get() = velocityEnabled


    fun showConnectedToast(device: ConnectableDevice<*>) {
        val message = context.getString(R.string.midi_device_connected).format(device.name)
        UiHelper.showToast(context, message)
    }

    fun showDisconnectedToast(device: ConnectableDevice<*>) {
        val message = context.getString(R.string.midi_device_disconnected).format(device.name)
        UiHelper.showToast(context, message)
    }

    /**
     * Check if the '_Keep Device Active When Screen Off_' preference is on
     * and if there is a device connected.
     */
    val isConnectedAndKeepActive: Boolean
        get() = selectedDeviceLiveData.value != null && keepDeviceActiveWhenScreenOff

    // A piano without a multi-touch handler hands out no listener (null): nothing to register.
    fun registerListener(listener: NoteInputListener?) {
        // Each call wraps the listener in a new adapter before adding it to the dispatcher.
        listener?.let { eventDispatcher.addReceiver(NoteInputListenerAdapter(it)) }
    }

    fun unregisterListener(listener: NoteInputListener?) {
        listener?.let { eventDispatcher.removeReceiver(NoteInputListenerAdapter(it)) }
    }

    companion object {
        /**
         * Maps the device class to an analytics type. Any other class throws, and the catch below
         * logs it instead of passing it on.
         */
        fun trackDevice(deviceManager: DeviceManager, device: ConnectableDevice<*>) {
            try {
                var type: AnalyticsTracker.DeviceType = when (device) {
                    is UsbMidiDevice -> {
                        AnalyticsTracker.DeviceType.LegacyUsb
                    }
                    is BluetoothMidiDevice -> {
                        AnalyticsTracker.DeviceType.Bluetooth
                    }
                    is MidiDeviceInfoDevice -> {
                        AnalyticsTracker.DeviceType.Usb
                    }
                    else -> {
                        throw IllegalArgumentException()
                    }
                }

                // A USB-class device whose properties mention bluetooth is reported as Bluetooth
                if (device is MidiDeviceInfoDevice) {
                    // Device properties are read only on API 23 and later; older versions keep the
                    // Usb type. One key containing bluetooth in any letter case is enough to
                    // switch the type.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val count = device.deviceInfo.properties.keySet()
                            .count { propKey ->
                                propKey.lowercase().contains("bluetooth")
                            }
                        if (count > 0) {
                            type = AnalyticsTracker.DeviceType.Bluetooth
                        }
                    }
                }

                deviceManager.analyticsTracker.trackDevice(
                    device.manufacturer,
                    device.product,
                    device.name, type
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                Reporter.logThrowable(e)
            }
        }
    }
}
