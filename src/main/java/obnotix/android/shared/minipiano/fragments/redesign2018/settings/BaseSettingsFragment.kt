/*
 * Defaults every page name to the class's simple name. Because each property reads the one before
 * it, overriding title carries through fragmentName and playerName, while overriding playerName
 * changes only the screen name.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings

import obnotix.android.shared.minipiano.fragments.AnalyticsFragment

/**
 * Base of the settings pages. A page names itself through whichever of title, fragmentName or
 * playerName it overrides; the screen timed by AnalyticsFragment takes that name.
 */
abstract class BaseSettingsFragment : AnalyticsFragment() {
    open val title: String get() = javaClass.simpleName
    open val fragmentName: String get() = title
    open val playerName: String get() = fragmentName

    override fun getScreenName(): String = playerName
}
