/*
 * Reads go straight to SharedPreferences and return defaultValue for a missing key. Writes use
 * apply, so they reach disk later but are visible to reads at once.
 */
package obnotix.android.shared.minipiano.preferences

import android.content.SharedPreferences

/**
 * A Boolean stored in SharedPreferences under key.
 */
class BooleanPreference(prefs: SharedPreferences, key: String, defaultValue: Boolean) :
    PreferenceDelegate<Boolean>(prefs, key, defaultValue) {

    override fun readValue(): Boolean = prefs.getBoolean(key, defaultValue)

    override fun writeValue(value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
