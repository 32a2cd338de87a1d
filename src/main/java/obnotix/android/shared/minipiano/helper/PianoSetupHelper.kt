/*
 * Decides whether to offer an Indonesian first-run setup and, if so, shows a dialog whose OK
 * button applies a preset keyboard and label configuration. showSetupIfNeeded checks the region, a
 * fresh install, the locale and a stored flag. It sets that flag before the dialog appears, then
 * suspends on the main thread until the dialog is answered or cancelled. The locale test sits in
 * the companion as a JvmStatic function, so it can be used without an instance.
 */
package obnotix.android.shared.minipiano.helper

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import obnotix.android.shared.minipiano.AppResources
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.LabelSettingsFragment
import obnotix.android.shared.minipiano.preferences.PianoPreferences
import obnotix.android.shared.minipiano.customization.Customization
import obnotix.music.theory.NumberingScheme
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

class PianoSetupHelper(
    private val preferences: PianoPreferences,
    private val regionChecker: Customization
) {
    companion object {
        /**
         * Reads the default locale on each call. For example, language "in" with country "US"
         * passes on the language test, and language "en" with country "ID" passes on the country
         * test.
         */
        @JvmStatic
        fun isIndonesianLocale(): Boolean {
            val indonesian = Locale("id", "ID")
            // Older Java runtimes report "id" as "in" from getLanguage, so both forms are
            // compared.
            val indonesianLegacy = Locale("in", "ID")

            val isIndonesianLanguage: Boolean =
                Locale.getDefault().language.equals(indonesian.language) || Locale.getDefault().language.equals(
                    indonesianLegacy.language
                )
            // Both locales share the country "ID", so only one of them is checked.
            val isIndonesianCountry: Boolean = Locale.getDefault().country.equals(indonesian.country)

            // Either the old ("in") or new ("id") language code, or the Indonesian country, counts.
            return isIndonesianLanguage || isIndonesianCountry
        }
    }

    // ───────────────────────────────────────────────────────
    // PUBLIC API
    // ───────────────────────────────────────────────────────
    suspend fun showSetupIfNeeded(
        activity: AppCompatActivity,
        onSetupDone: () -> Unit
    ) {
        // Show the Indonesian setup outside China, on a fresh install with an Indonesian locale,
        // and only if it has not been shown before.
        val shouldShowIndonesian = !regionChecker.isChina() &&
            TourHelper.isFreshInstall(activity) &&
            isIndonesianLocale() && !preferences.isIndonesianSetupShown()

        // When this is false, the function returns without touching the UI, and onSetupDone is
        // never called.
        if (shouldShowIndonesian) {
            withContext(Dispatchers.Main) {
                // The flag is stored before the dialog is shown, so a dialog that is cancelled or
                // interrupted is not offered again.
                preferences.setIndonesianSetupShown()
                // Suspends until a button is pressed or the dialog is cancelled (back or an outside
                // tap). The isCompleted checks stop a second resume, which would throw.
                suspendCancellableCoroutine<Boolean> { continuation ->
                    AlertDialog.Builder(activity)
                        .setTitle(activity.getString(AppResources.string.indonesian_setup_title))
                        .setMessage(activity.getString(AppResources.string.indonesian_setup_message))
                        .setPositiveButton(AppResources.string.ok) { _, _ ->
                            preferences.setKeyCount(56)
                            // The preset is 56 keys, numerical note labels, labels turned on and
                            // octave numbers turned off.
                            preferences.setLabelType(NumberingScheme.NoteLabelType.NUMERICAL)
                            preferences.setShowLabels(true)
                            preferences.setShowOctaveNumbers(false)
                            // The preset is applied and onSetupDone is called only on the OK path.
                            // The cancel paths resume with false and change no settings.
                            LabelSettingsFragment.applyPianoSettings()
                            onSetupDone()
                            if (!continuation.isCompleted) continuation.resume(true)
                        }
                        .setNegativeButton(AppResources.string.cancel) { _, _ ->
                            if (!continuation.isCompleted) continuation.resume(false)
                        }
                        .setOnCancelListener {
                            if (!continuation.isCompleted) continuation.resume(false)
                        }
                        .create()
                        .show()
                }
            }
        }
    }
}
