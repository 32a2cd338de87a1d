/*
 * Hosts the instrument settings tabs. onCreateView inflates a tabbed pager, gives it a
 * SettingsPagerAdapter backed by the child fragment manager, links the tab strip to it and
 * restores the last selected tab. onPause writes the current page back, so the chosen tab survives
 * leaving the screen. PianoPreferences is resolved lazily through ScopedPreferenceFactory from
 * this fragment's Koin scope the first time either of those steps needs it.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import obnotix.android.shared.minipiano.binding.TabbedPagerBinding;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;

public final class InstrumentSettingsContainerFragment extends BaseSettingsFragment implements KoinComponent {
    private TabbedPagerBinding binding;

    // Injected props
    private final Lazy<PianoPreferences> preferencesLazy;

    public InstrumentSettingsContainerFragment() {
        // Nothing is resolved here. The factory gets this fragment with no qualifier and no
        // parameters, and runs once on the first getValue under a synchronized lock.
        preferencesLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, (Function0<PianoPreferences>) new ScopedPreferenceFactory(this, null, null));
    }

    @Override
    public @NonNull String getTitle() {
        return "InstrumentSettingsContainer";
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        // The binding is kept in a field so onPause can still reach the pager.
        this.binding = TabbedPagerBinding.inflate(inflater);
        @Nullable TabbedPagerBinding vb = this.binding;
        if (vb != null) {
            @Nullable Context context = this.getContext();
            // Without a context no adapter can be built, so the method returns whatever getView
            // holds, which is null during first creation.
            if (context == null) {
                return this.getView();
            }
            ViewPager viewPager = vb.viewPager;
            @NonNull FragmentManager fragmentManager = this.getChildFragmentManager();
            // The child fragment manager is used so the tab pages are nested inside this fragment.
            viewPager.setAdapter(new SettingsPagerAdapter(context, fragmentManager));
            TabLayout tabLayout = vb.tabLayout;
            tabLayout.setupWithViewPager(viewPager);

            // Tab selection
            int selectedTab = preferencesLazy.getValue().getSelectedTab();
            viewPager.setCurrentItem(selectedTab);
        }
        TabbedPagerBinding vb2 = this.binding;
        return vb2 != null ? vb2.getRoot() : null;
    }

    @Override
    public void onPause() {
        TabbedPagerBinding viewBinding = this.binding;
        if (viewBinding != null) {
            // The page is saved before super.onPause so the choice is stored each time the
            // fragment pauses.
            preferencesLazy.getValue().setSelectedTab(viewBinding.viewPager.getCurrentItem());
        }
        super.onPause();
    }

    @NonNull
    @Override
    public Koin getKoin() {
        // This delegates to Koin's default component implementation, which returns the global Koin
        // instance.
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
