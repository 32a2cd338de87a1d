/*
 * Opens a tabbed screen whose content is a new AboutTab, supplied through TabbedActivity's
 * getTabFragment hook.
 */
package obnotix.android.shared.minipiano.about;

import obnotix.android.shared.minipiano.fragments.redesign2018.tab.TabFragment;
import obnotix.android.shared.minipiano.fragments.redesign2018.tab.TabbedActivity;

/**
 * Shows the About tab.
 */
public final class AboutActivity extends TabbedActivity {
    @Override
    public TabFragment getTabFragment() {
        return new AboutTab();
    }
}
