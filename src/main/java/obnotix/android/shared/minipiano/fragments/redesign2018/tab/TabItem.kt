/*
 * Holds one tab's fixed data. The fragment may be null, hideHeader is reachable only through
 * hidesHeader, and Java callers see icon as getIconRes.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.tab

import androidx.fragment.app.Fragment

/**
 * One tab of a TabFragment: its id, icon, title and content fragment. A tab that hides the header
 * brings its own header or tabs.
 */
class TabItem<T : Fragment>(
		val id: Int,
		@get:JvmName("getIconRes") val icon: Int,
		val title: CharSequence,
		val fragment: T?,
		private val hideHeader: Boolean
) {
	fun hidesHeader(): Boolean = hideHeader
}
