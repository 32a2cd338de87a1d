/*
 * Drives the MIDI settings screen by binding its switches to the shared
 * PianoSettings.deviceManager and to a PianoPreferences object resolved lazily from Koin. Two
 * LiveData observers, tied to the view lifecycle, each store their latest value in items or
 * selectedItem and then pass both fields to renderItems, so the rows always pair the newest list
 * with the newest selection. On Android R and newer, a scan row launches a Bluetooth companion
 * picker. Its result comes back through onActivityResult, where the chosen device is wrapped and
 * connected. Permission and Bluetooth-enable results replay that row's click to restart the picker
 * flow.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

import obnotix.android.shared.minipiano.AppResources.Id;
import obnotix.android.shared.minipiano.AppResources.Layout;
import obnotix.android.shared.minipiano.AppResources.StringResources;
import obnotix.android.shared.minipiano.PianoSettings;
import obnotix.android.shared.minipiano.binding.ProgressSettingsBinding;
import obnotix.android.shared.minipiano.helper.UiHelper;
import obnotix.android.shared.minipiano.device.BluetoothMidiDevice;
import obnotix.android.shared.minipiano.device.ConnectableDevice;
import obnotix.android.shared.minipiano.devices.BluetoothPicker;
import obnotix.android.shared.minipiano.midi.devices.DeviceManager;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;

/**
 * Settings tab that lists MIDI devices from PianoSettings.deviceManager and marks the selected one.
 * The device rows are rebuilt from scratch whenever the device list or the selection LiveData
 * emits.
 */
public final class MidiSettingsFragment extends BaseSettingsFragment {

    public static final Companion Companion = new Companion((byte) 0);
    /**
     * Same value as View.GONE, passed to setVisibility to hide a view and remove it from layout.
     */
    public static final int GONE = 8;
    private LinearLayout containerLayout;
    private ProgressSettingsBinding binding;
    /**
     * Starts as an empty list so renderItems has a valid list if the selected-device LiveData
     * emits before the devices LiveData does.
     */
    private List<? extends ConnectableDevice<?>> items;
    /**
     * Null means no device is selected, so no row's checkbox is checked.
     */
    private ConnectableDevice<?> selectedItem;
    /**
     * Resolved from the Koin scope on the first getValue call; SYNCHRONIZED mode ensures
     * concurrent first calls create only one instance.
     */
    private final Lazy preferences;
    /**
     * Request codes are matched against incoming results in onActivityResult and
     * onRequestPermissionsResult; REQUEST_COMPANION_DEVICE is also handed to the picker launcher.
     */
    private static final int REQUEST_COMPANION_DEVICE = 0x01f4;
    private static final int REQUEST_BLUETOOTH_ENABLE = 0x01f5;
    private static final int REQUEST_PERMISSIONS = 0x01f6;

    public MidiSettingsFragment() {
        this.preferences = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0() {
            @Override
            public final Object invoke() {
                return AndroidKoinScopeExtKt.getKoinScope((ComponentCallbacks) MidiSettingsFragment.this).get(Reflection.getOrCreateKotlinClass(PianoPreferences.class), null, null);
            }
        });
        items = new ArrayList<ConnectableDevice<?>>();
    }

    @Override
    public final String getFragmentName() {
        return "MidiSettings";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProgressSettingsBinding newBinding;
        // The binding is kept in a field because the picker callbacks and result handlers read it
        // later; rows are added to contentLayout.
        this.binding = newBinding = ProgressSettingsBinding.inflate(inflater, container);
        this.containerLayout = newBinding.contentLayout;
        // Initialize switches and labels based on Android version.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ProgressSettingsBinding binding1 = this.binding;
            binding1.switchOne.setChecked(PianoSettings.deviceManager.isKeepDeviceActiveWhenScreenOff());
            binding1 = this.binding;
            binding1.switchOne.setOnCheckedChangeListener(MidiSettingsFragment::onKeepActiveToggled);
        }
        else {
            ProgressSettingsBinding binding1 = this.binding;
            binding1.switchOne.setVisibility(GONE);
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ProgressSettingsBinding binding1 = this.binding;
            binding1.titleText.setText(StringResources.midi_title_pre_marshmallow);
        }
        ProgressSettingsBinding binding1 = this.binding;
        // Each switch is set from the current state before its listener is attached, so the
        // initial setChecked does not write back into the device manager.
        binding1.switchThree.setChecked(PianoSettings.deviceManager.isAutoconnectEnabled());
        binding1 = this.binding;
        binding1.switchThree.setOnCheckedChangeListener(MidiSettingsFragment::onAutoconnectToggled);
        binding1 = this.binding;
        binding1.switchFour.setChecked(PianoSettings.deviceManager.isVelocityEnabled());
        binding1 = this.binding;
        binding1.switchFour.setOnCheckedChangeListener(MidiSettingsFragment::onVelocityToggled);
        binding1 = this.binding;
        // The switch shows the inverse of the stored option. For example, isInvertedOption true
        // gives an unchecked switch, and checking it stores false through onInvertedOptionToggled.
        binding1.switchTwo.setChecked(!((PianoPreferences) this.preferences.getValue()).isInvertedOption());
        binding1 = this.binding;
        binding1.switchTwo.setOnCheckedChangeListener((buttonView, isChecked) -> MidiSettingsFragment.onInvertedOptionToggled(this, buttonView, isChecked));
        // Observe MIDI devices and selected device.
        LiveData devicesLiveData = PianoSettings.deviceManager.getAvailableDevices();
        // Observing with the view lifecycle owner detaches the observers when the view is
        // destroyed. LiveData also redelivers its current value when the view starts, so
        // renderItems runs at least once per source that holds a value.
        LifecycleOwner viewLifecycleOwner = this.getViewLifecycleOwner();
        final class DevicesChanged extends Lambda implements Function1 {
            @Override
            public final Object invoke(Object object) {
                List devices = (List)object;
                // Stores the new list first, so the render call, which reads it back through
                // getItems, sees the update alongside the last known selection.
                MidiSettingsFragment.setItems(MidiSettingsFragment.this, devices);
                MidiSettingsFragment.renderItems(MidiSettingsFragment.this, MidiSettingsFragment.getItems(MidiSettingsFragment.this), MidiSettingsFragment.getSelectedItem(MidiSettingsFragment.this));
                return Unit.INSTANCE;
            }

            DevicesChanged() {
                super(1);
            }
        }
        devicesLiveData.observe(viewLifecycleOwner, (Observer)new FunctionObserver((Function1)(new DevicesChanged())));
        LiveData selectedDeviceLiveData = PianoSettings.deviceManager.getSelectedDevice();
        LifecycleOwner selectedLifecycleOwner = this.getViewLifecycleOwner();
        final class SelectedDeviceChanged extends Lambda implements Function1 {

            @Override
            public final Object invoke(Object object) {
                ConnectableDevice selected = (ConnectableDevice)object;
                // The selection may be null, which renders every row unchecked.
                MidiSettingsFragment.setSelectedItem(MidiSettingsFragment.this, selected);
                MidiSettingsFragment.renderItems(MidiSettingsFragment.this, MidiSettingsFragment.getItems(MidiSettingsFragment.this), MidiSettingsFragment.getSelectedItem(MidiSettingsFragment.this));
                return Unit.INSTANCE;
            }

            SelectedDeviceChanged() {
                super(1);
            }
        }
        selectedDeviceLiveData.observe(selectedLifecycleOwner, (Observer)new FunctionObserver((Function1)(new SelectedDeviceChanged())));
        // The scan row is visible and clickable only on Android R and newer; elsewhere it is
        // hidden.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ProgressSettingsBinding binding2 = this.binding;
            binding2.pitchRow.setVisibility(View.VISIBLE);
            binding2 = this.binding;
            binding2.pitchRow.setOnClickListener(v -> MidiSettingsFragment.onScanDeviceClicked(this, v));
        }
        else {
            ProgressSettingsBinding binding2 = this.binding;
            binding2.pitchRow.setVisibility(GONE);
        }
        ProgressSettingsBinding binding2 = this.binding;
        // The divider row triggers refreshConnections on the device manager.
        binding2.dividerRow.setOnClickListener(MidiSettingsFragment::onResetClicked);
        ProgressSettingsBinding binding3 = this.binding;
        return binding3.getRoot();
    }

    /**
     * These listeners are static because they only forward the new checked state to the shared
     * device manager.
     */
    private static void onKeepActiveToggled(CompoundButton buttonView, boolean isChecked) {
        PianoSettings.deviceManager.setKeepDeviceActiveWhenScreenOff(isChecked);
    }

    private static void onAutoconnectToggled(CompoundButton buttonView, boolean isChecked) {
        PianoSettings.deviceManager.setAutoconnectEnabled(isChecked);
    }

    private static void onVelocityToggled(CompoundButton buttonView, boolean isChecked) {
        PianoSettings.deviceManager.setVelocityEnabled(isChecked);
    }

    private static void onInvertedOptionToggled(MidiSettingsFragment fragment, CompoundButton buttonView, boolean isChecked) {
        ((PianoPreferences) fragment.preferences.getValue()).setInvertedOption(!isChecked);
    }

    /**
     * Progress visibility is driven by the picker's callbacks, and a picked device arrives later
     * in onActivityResult under REQUEST_COMPANION_DEVICE.
     */
    private static void onScanDeviceClicked(MidiSettingsFragment fragment, View v) {
        BluetoothPicker.PickerLauncher.launch((Fragment)fragment, REQUEST_COMPANION_DEVICE, (BluetoothPicker.PickerListener)(new BluetoothPicker.PickerListener() {
            @Override
            public final void showProgress() {
                ProgressSettingsBinding binding = MidiSettingsFragment.getBinding(fragment);
                binding.progressFirst.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onFailure(CharSequence message) {
                // Hides the spinner, then returns without a toast if the fragment has no context.
                // Otherwise it appends the message when present, e.g. the failure string followed
                // by ": " and the message. Any exception is printed and swallowed.
                try {
                    ProgressSettingsBinding binding = MidiSettingsFragment.getBinding(fragment);
                    binding.progressFirst.setVisibility(GONE);
                    Context context = fragment.getContext();
                    if(context == null) {
                        return;
                    }
                    if(message != null) {
                        UiHelper.showToast(context, context.getString(StringResources.device_connect_failed) + ": " + message);
                        return;
                    }
                    UiHelper.showToast(context, context.getString(StringResources.device_connect_failed));
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void hideProgress() {
                ProgressSettingsBinding binding = MidiSettingsFragment.getBinding(fragment);
                binding.progressFirst.setVisibility(GONE);
            }
        }));
    }

    private static void onResetClicked(View v) {
        PianoSettings.deviceManager.refreshConnections();
    }

    /**
     * The clicked device is read from the row tag set in renderItems. Tapping the row that matches
     * the rendered selection disconnects it; tapping any other row connects it and records its
     * name as the autoconnect device.
     */
    private static void onItemClicked(ConnectableDevice selectedInside, ConnectableDevice item, View container) {
        Object tag = container.getTag();
        ConnectableDevice clicked = (ConnectableDevice)tag;
        // selectedInside is the selection captured when the rows were built. Every selection
        // change re-renders, so it matches the latest observed selection.
        if(selectedInside != null && Objects.equals(clicked, selectedInside)) {
            PianoSettings.deviceManager.disconnect(clicked);
        }
        else {
            PianoSettings.deviceManager.connect(clicked);
            PianoSettings.deviceManager.setAutoconnectDeviceName(item.getName());
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Clicking the scan row again reruns its handler, so the picker flow restarts after the
        // permission dialog.
        if(requestCode == REQUEST_PERMISSIONS) {
            ProgressSettingsBinding binding = this.binding;
            binding.pitchRow.callOnClick();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        ScanResult scanResult;
        if(requestCode == REQUEST_BLUETOOTH_ENABLE) {
            // Once Bluetooth has been enabled, the scan is started again.
            if(resultCode == Activity.RESULT_OK) {
                ProgressSettingsBinding binding = this.binding;
                binding.pitchRow.callOnClick();
            }
        }
        else if(requestCode == REQUEST_COMPANION_DEVICE && resultCode == Activity.RESULT_OK) {
            // The picked device is read from the companion extra as a BLE ScanResult; a null
            // intent or a missing extra results in no connection.
            scanResult = data == null ? null : (ScanResult)data.getParcelableExtra("android.companion.extra.DEVICE");
            if(scanResult != null) {
                DeviceManager manager = PianoSettings.deviceManager;
                BluetoothDevice device = scanResult.getDevice();
                // The raw BluetoothDevice is wrapped in BluetoothMidiDevice so the manager can
                // connect it like any other ConnectableDevice.
                manager.connect((ConnectableDevice) new BluetoothMidiDevice(device));
            }
            // Returning here keeps a handled companion result from reaching super; all other codes
            // and results fall through to it.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requires onCreateView to have run, since it uses containerLayout and requireView. It clears
     * all rows, shows summary_text only when the list is empty, then inflates one row per device
     * in list order.
     */
    public static final void renderItems(MidiSettingsFragment fragment, List devices, ConnectableDevice selected) {
        LinearLayout linearLayout = fragment.containerLayout;
        linearLayout.removeAllViews();
        if(devices.isEmpty()) {
            fragment.requireView().findViewById(Id.summary_text).setVisibility(View.VISIBLE);
        }
        else {
            fragment.requireView().findViewById(Id.summary_text).setVisibility(GONE);
        }
        Iterator iterator = devices.iterator();


        while(iterator.hasNext()) {
            ConnectableDevice device = (ConnectableDevice) iterator.next();
            // attachToRoot is false so the row is added exactly once, by the addView call at the
            // end of the loop.
            ViewGroup inflated = (ViewGroup) fragment.getLayoutInflater().inflate(Layout.item_midi_device, (ViewGroup) fragment.containerLayout, false);
            View view = inflated;
            ViewGroup container = (ViewGroup)view;
            TextView textView = (TextView) container.findViewById(Id.device_name);
            textView.setText((CharSequence) device.getName());
            View cb = container.findViewById(Id.device_checkbox);
            AppCompatCheckBox checkbox = (AppCompatCheckBox)cb;
            // A row is checked only when a selection exists and equals this device, so an empty
            // selection checks nothing.
            boolean checked = selected != null && Objects.equals(device, selected);
            checkbox.setChecked(checked);
            // The tag is what onItemClicked reads back to learn which device was tapped.
            container.setTag(device);
            // The lambda captures this render's selection and device; the next render replaces
            // these rows together with their listeners.
            container.setOnClickListener((v) -> {
                MidiSettingsFragment.onItemClicked(selected, device, v);
            });
            LinearLayout linearLayout2 = fragment.containerLayout;
            linearLayout2.addView((View) container);
        }

    }

    /**
     * These static accessors let the observer classes and picker callbacks read and write the
     * fragment's private state.
     */
    public static final List getItems(MidiSettingsFragment fragment) {
        return fragment.items;
    }

    public static final void setItems(MidiSettingsFragment fragment, List items) {
        fragment.items = items;
    }

    public static final void setSelectedItem(MidiSettingsFragment fragment, ConnectableDevice selectedItem) {
        fragment.selectedItem = selectedItem;
    }

    public static final ConnectableDevice getSelectedItem(MidiSettingsFragment fragment) {
        return fragment.selectedItem;
    }

    public static final ProgressSettingsBinding getBinding(MidiSettingsFragment fragment) {
        return fragment.binding;
    }

    /**
     * Holds no members; the byte constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
