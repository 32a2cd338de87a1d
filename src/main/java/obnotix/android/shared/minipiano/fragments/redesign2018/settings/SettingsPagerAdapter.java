/*
 * Supplies three pages to the instrument settings pager. Positions 0 and 1 are
 * InstrumentSettingsFragment instances set to the PRIMARY and SECONDARY slots, and position 2 is
 * AdvancedSettingsFragment. Titles are read from string resources once in the constructor. Their
 * count sets the page count, so titles and getItem must stay aligned.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Arrays;
import java.util.List;

import obnotix.android.shared.minipiano.AppResources;

public final class SettingsPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final FragmentManager fragmentManager;
    private final List<String> titles;

    public SettingsPagerAdapter(Context context, FragmentManager fragmentManager) {
        // FragmentPagerAdapter keeps created pages in this manager and calls getItem only for
        // positions that have no existing fragment.
        super(fragmentManager);
        this.context = context;
        this.fragmentManager = fragmentManager;
        // The title order must match the positions handled in getItem.
        titles = Arrays.asList(context.getString(AppResources.StringResources.tab_primary),
                context.getString(AppResources.StringResources.tab_secondary),
                context.getString(AppResources.StringResources.tab_advanced));
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 throws from the list lookup.
        return titles.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            final InstrumentSettingsFragment instrumentSettingsPrimary = new InstrumentSettingsFragment();
            // The slot is set before the fragment is handed to the pager, so each new primary page
            // starts with its slot already chosen.
            instrumentSettingsPrimary.setSlot(InstrumentSettingsFragment.Slot.PRIMARY);
            return instrumentSettingsPrimary;
        } else if (position == 1) {
            final InstrumentSettingsFragment instrumentSettingsSecondary = new InstrumentSettingsFragment();
            instrumentSettingsSecondary.setSlot(InstrumentSettingsFragment.Slot.SECONDARY);
            return instrumentSettingsSecondary;
        } else if (position == 2) {
            return new AdvancedSettingsFragment();
        } else {
            // Any position other than 0, 1 or 2 throws; getCount keeps the pager within that
            // range.
            throw new IllegalArgumentException();
        }
    }
}
