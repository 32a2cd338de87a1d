/*
 * Walks the steps needed before a Bluetooth LE MIDI device can be picked, and stops at the first
 * one still missing: runtime permissions on API 31 and up, a Bluetooth adapter, and Bluetooth
 * switched on. Each stop hands the next move to the fragment, so launch has to be called again
 * once the user has answered. When every check passes, it asks CompanionDeviceManager for devices
 * advertising the MIDI service, and PickerListener brackets that wait with showProgress and
 * hideProgress. The callbacks arrive on the main thread through the Handler built on the main
 * looper.
 */
package obnotix.android.shared.minipiano.devices;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.companion.AssociationRequest;
import android.companion.BluetoothLeDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Finds a Bluetooth LE MIDI device with the system's companion-device chooser. The picked device
 * comes back to the fragment's onActivityResult under the given request code. If Bluetooth is off,
 * the fragment gets the enable request under requestCode + 1; missing Bluetooth permissions are
 * requested under requestCode + 2.
 */
public final class BluetoothPicker {

    /** The Bluetooth LE MIDI service. */
    private static final ParcelUuid MIDI_SERVICE = ParcelUuid.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700");

    private BluetoothPicker() {
    }

    /**
     * showProgress and hideProgress come in pairs around the association wait, while onFailure can
     * arrive with no progress shown.
     */
    public interface PickerListener {
        void showProgress();

        void onFailure(@Nullable CharSequence message);

        void hideProgress();
    }

    public static final class PickerLauncher {
        private PickerLauncher() {
        }

        @SuppressLint({"MissingPermission", "NewApi"})
        public static void launch(@NonNull Fragment fragment, int requestCode, @NonNull PickerListener listener) {
            Context context = fragment.requireContext();
            if (Build.VERSION.SDK_INT >= 31) {
                String[] permissions = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
                for (String permission : permissions) {
                    // One missing permission is enough to ask for both; with SCAN granted and
                    // CONNECT denied, both are requested again together.
                    if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        fragment.requestPermissions(permissions, requestCode + 2);
                        return;
                    }
                }
            }
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
            // Covers both a missing Bluetooth service and a missing adapter; the listener gets a
            // null message, and no progress was shown.
            if (adapter == null) {
                listener.onFailure(null);
                return;
            }
            if (!adapter.isEnabled()) {
                // Returns at once without scanning, and nothing in this class resumes after the
                // user answers.
                fragment.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode + 1);
                return;
            }
            CompanionDeviceManager manager = (CompanionDeviceManager) context.getSystemService(Context.COMPANION_DEVICE_SERVICE);
            // setSingleDevice(false) lets the system chooser list every matching device instead of
            // proposing just one.
            AssociationRequest request = new AssociationRequest.Builder()
                    .addDeviceFilter(new BluetoothLeDeviceFilter.Builder()
                            .setScanFilter(new ScanFilter.Builder().setServiceUuid(MIDI_SERVICE).build())
                            .build())
                    .setSingleDevice(false)
                    .build();
            // Progress is shown only after all checks pass, and each callback below hides it
            // first, so the early returns above never leave progress visible.
            listener.showProgress();
            manager.associate(request, new CompanionDeviceManager.Callback() {
                @Override
                public void onDeviceFound(@NonNull IntentSender chooserLauncher) {
                    listener.hideProgress();
                    try {
                        // The null fill-in intent, zero flag values and null options start the
                        // chooser exactly as the system built it.
                        fragment.startIntentSenderForResult(chooserLauncher, requestCode, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e) {
                        // The exception's message may be null, which onFailure accepts.
                        listener.onFailure(e.getMessage());
                    }
                }

                @Override
                public void onFailure(@Nullable CharSequence error) {
                    listener.hideProgress();
                    listener.onFailure(error);
                }
            }, new Handler(Looper.getMainLooper()));
        }
    }
}
