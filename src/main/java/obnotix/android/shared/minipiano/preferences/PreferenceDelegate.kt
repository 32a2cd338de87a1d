package obnotix.android.shared.minipiano.preferences

import android.content.SharedPreferences
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * SharedPreferences delegated property
 *
 * Provides a property delegate that reads SharedPreferences.
 *
 * @param T the value's type (the type a preference reads as)
 * @param prefs the SharedPreferences instance
 * @param key the preference key
 * @param defaultValue the default value
 */
abstract class PreferenceDelegate<T>(
		val prefs: SharedPreferences,
		val key: String,
		val defaultValue: T
) {

	/**
	 * Delegate read operator
	 *
	 * Reads from the cache when a value is cached, otherwise from SharedPreferences.
	 *
	 * @param thisRef the object accessed (this)
	 * @param property the property's metadata (::class, ::name and so on)
	 * @return the value read from SharedPreferences, or the default value
	 *
	 * @see readValue
	 */
	operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
		// null also means "not cached", so when readValue returns null it is read again on every
		// access.
		if (cachedValue == null) {
			return readValue().also { cachedValue = it }
		}
		return cachedValue!!
	}

	/**
	 * Updates the preference
	 *
	 * Stores the value in SharedPreferences and caches it.
	 *
	 * Change notification:
	 *  - emitted automatically when there is a Flow for change notification
	 *  - subscribers see the new value when set() is called
	 *
	 * @param thisRef the object accessed (this)
	 * @param property the property's metadata
	 * @param value the value to store
	 *
	 * @see writeValue
	 */
	operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
		// The value is stored before it is cached. Once cached, getValue never rereads, so changes
		// made to prefs elsewhere are not seen here.
		writeValue(value)
		cachedValue = value

		// Emits only when both changes and scope are set; the emit is launched, so setValue
		// returns before collectors get the value.
		changes?.let { flow ->
			scope?.launch { flow.emit(value) }
		}
	}

	/**
	 * Reads the value from SharedPreferences
	 *
	 * Each type provides its own implementation.
	 *
	 * @return the value read from SharedPreferences, or the default value
	 */
	protected abstract fun readValue(): T

	/**
	 * Writes the value to SharedPreferences
	 *
	 * Each type provides its own implementation.
	 *
	 * @param value the value to store
	 */
	protected abstract fun writeValue(value: T)

	private var scope: CoroutineScope? = null
	private var changes: MutableSharedFlow<T>? = null

	private var cachedValue: T? = null
}
