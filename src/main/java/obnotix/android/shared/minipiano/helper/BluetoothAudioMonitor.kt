/*
 * Polls the audio manager every five seconds on a background coroutine and, while Bluetooth A2DP
 * output is on and the warning preference allows it, shows a warning dialog on the main thread.
 * launchMonitor starts the loop and sets the shared monitoring flag, and stopMonitoring clears it.
 * The loop reads that flag only once per pass, so it can take up to one interval to stop. The
 * dialog path records the warning as shown before the dialog is built.
 */
package obnotix.android.shared.minipiano.helper

import android.content.Context
import android.media.AudioManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import obnotix.android.shared.minipiano.AppResources
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity
import obnotix.android.shared.minipiano.preferences.PianoPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class BluetoothAudioMonitor(
    activity: PianoFragmentActivity
)
    : KoinComponent {
    companion object
    {
        // This is the pause between A2DP checks, and also the longest wait before a call to
        // stopMonitoring takes effect.
        private const val MONITOR_INTERVAL_MS = 5_000L
    }

    private val activity: AppCompatActivity
        = activity
    private val audioManager: AudioManager
        = (activity.getSystemService(Context.AUDIO_SERVICE))!! as AudioManager
    private val preferences: PianoPreferences
        by inject()

    private var monitoring: Boolean
        = false

    // ───────────────────────────────────────────────────────
    // PUBLIC API
    // ───────────────────────────────────────────────────────
    fun launchMonitor(): Job
        = CoroutineScope(Dispatchers.Default).launch {
            // A second call while a loop is running returns at once, so only one loop polls, and
            // the Job from that call completes immediately.
            if (monitoring) return@launch
            monitoring =
                true

            // Both conditions are read again on every pass, so the loop ends once the flag is
            // cleared or the preference no longer allows the warning.
            while (monitoring && preferences.shouldShowBluetoothWarning()) {
                if (audioManager.isBluetoothA2dpOn)
                {
                    maybeShowWarning()
                }
                // Cancelling the returned Job also ends the loop here, because delay is a
                // cancellable suspension point.
                delay(MONITOR_INTERVAL_MS)
            }
        }

    fun stopMonitoring()
    {
        monitoring =
            false
    }

    private suspend fun maybeShowWarning()
    {
        if (preferences.shouldShowBluetoothWarning())
        {
            // The warning is marked as shown on the background thread, before the dialog is built,
            // not when the user dismisses it.
            preferences.markBluetoothWarningShown()
            // Android dialogs must be built and shown on the main thread, but this coroutine runs
            // on Dispatchers.Default.
            withContext(Dispatchers.Main) {
                AlertDialog.Builder(activity)
                    .setTitle(AppResources.string.bluetooth_warning_title)
                    .setMessage(AppResources.string.bluetooth_warning_message)
                    .setPositiveButton(AppResources.string.ok, null)
                    .create()
                    .show()
            }
        }
    }
}
