/*
 * Supplies its tab content through the TabbedActivity hook.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import obnotix.android.shared.minipiano.fragments.redesign2018.tab.TabFragment;
import obnotix.android.shared.minipiano.fragments.redesign2018.tab.TabbedActivity;

/**
 * The settings screen: the settings tabs in the tabbed activity shell. The main screen starts it
 * for a result and rebuilds its keyboard when it returns.
 */
public class PianoSettingsActivity extends TabbedActivity {

    /**
     * Returns a new SettingsTabsFragment on every call, so no tab fragment is shared between
     * calls.
     */
    @Override
    public TabFragment getTabFragment() {
        return new SettingsTabsFragment();
    }
}
