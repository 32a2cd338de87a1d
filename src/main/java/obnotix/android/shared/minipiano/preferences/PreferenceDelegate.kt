package obnotix.android.shared.minipiano.preferences

import android.content.SharedPreferences
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * SharedPreferences 위임 프로퍼티
 *
 * SharedPreferences를 읽기 위한 property delegate를 제공합니다.
 *
 * @param T 값의 타입 (Preference 값 결과 타입)
 * @param prefs SharedPreferences 인스턴스
 * @param key 설정 키
 * @param defaultValue 기본값
 */
abstract class PreferenceDelegate<T>(
		val prefs: SharedPreferences,
		val key: String,
		val defaultValue: T
) {

	/**
	 * Delegate 접근 연산자
	 *
	 * 캐시된 값이 있으면 캐시에서, 없으면 SharedPreferences에서 읽습니다.
	 *
	 * @param thisRef 접근하는 객체 (this)
	 * @param property 속성 메타데이터 (::class, ::name 등)
	 * @return SharedPreferences에서 읽은 값 또는 기본값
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
	 * 설정 업데이트
	 *
	 * SharedPreferences에 값을 저장하고 캐시에 설정합니다.
	 *
	 * 변경 알림:
	 *  - 변경 알림을 위한 Flow가 있으면 자동으로 방출
	 *  - 구독자들은 set() 호출 시 새 값을 관측
	 *
	 * @param thisRef 접근하는 객체 (this)
	 * @param property 속성 메타데이터
	 * @param value 저장할 값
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
	 * SharedPreferences에서 값 읽기
	 *
	 * 각 타입별로 구체적인 구현을 제공합니다.
	 *
	 * @return SharedPreferences에서 읽은 값 또는 기본값
	 */
	protected abstract fun readValue(): T

	/**
	 * SharedPreferences에 값 쓰기
	 *
	 * 각 타입별로 구체적인 구현을 제공합니다.
	 *
	 * @param value 저장할 값
	 */
	protected abstract fun writeValue(value: T)

	private var scope: CoroutineScope? = null
	private var changes: MutableSharedFlow<T>? = null

	private var cachedValue: T? = null
}
