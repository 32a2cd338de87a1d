/*
 * Builds the settings screen's six tabs in a fixed order, each with a stable numeric id from
 * getTabId. saveSelectedTab writes one of those ids to default shared preferences under the same
 * key that getPreferenceKey returns.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import obnotix.android.shared.minipiano.AppResources.DrawableRes;
import obnotix.android.shared.minipiano.AppResources.StringResources;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;
import obnotix.android.shared.minipiano.fragments.redesign2018.tab.TabFragment;
import obnotix.android.shared.minipiano.fragments.redesign2018.tab.TabItem;

public class SettingsTabsFragment extends TabFragment {

    @Override
    public final List<TabItem> createTabs(Context context) {
        List<TabItem> tabs = new ArrayList<>();
        PianoTypeFragment pianoTypeFragment = new PianoTypeFragment();

        // Instrument and Recordings pass true as the last TabItem argument, and the other tabs
        // pass false.
        tabs.add(new TabItem(getTabId(SettingsTab.Instrument), DrawableRes.ic_tab_instrument, getString(StringResources.settings_tab_instrument), new InstrumentSettingsContainerFragment(), true));
        tabs.add(new TabItem(getTabId(SettingsTab.Keyboard), DrawableRes.ic_tab_keyboard, getString(StringResources.settings_tab_keyboard), pianoTypeFragment, false));
        tabs.add(new TabItem(getTabId(SettingsTab.Keys), DrawableRes.ic_tab_keys, getString(StringResources.settings_tab_keys), new LabelSettingsFragment(), false));
        // The MIDI tab uses a literal title rather than a string resource.
        tabs.add(new TabItem(getTabId(SettingsTab.Midi), DrawableRes.ic_tab_midi, "MIDI", new MidiSettingsFragment(), false));
        tabs.add(new TabItem(getTabId(SettingsTab.Recordings), DrawableRes.ic_tab_recordings, getString(StringResources.settings_tab_recordings), new RecordingsFragment(), true));
        tabs.add(new TabItem(getTabId(SettingsTab.General), DrawableRes.ic_tab_general, getString(StringResources.settings_tab_general), new GeneralSettingsFragment(), false));

        return tabs;
    }

    /**
     * Ids are fixed per constant instead of using ordinals, so stored ids stay valid if the enum
     * is reordered. About maps to 999 though createTabs builds no About tab, and default returns
     * 0, which none of the seven listed constants reach.
     */
    private static int getTabId(SettingsTab tab) {
        switch(tab) {
            case About:
                return 999;
            case Instrument:
                return 1;
            case Keyboard:
                return 2;
            case Keys:
                return 3;
            case Midi:
                return 4;
            case Recordings:
                return 5;
            case General:
                return 6;
            default:
                return 0;
        }
    }

    public static void saveSelectedTab(PianoFragmentActivity activity, SettingsTab tab) {
        // apply commits the edit asynchronously, without blocking the caller.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(TAB_ID, getTabId(tab))
                .apply();
    }

    @Override
    public final void setupContent(View forView) {
    }

    @Override
    public final String getPreferenceKey() {
        return TAB_ID;
    }

    @Override
    public final void onCloseClicked() {
        // Closing the settings finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    private static final String TAB_ID = "key_settings_tab_id";

    public enum SettingsTab {
        Instrument, Keyboard, Keys, Midi, Recordings, General, About
    }
}
