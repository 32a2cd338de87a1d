/*
 * Abstract base for a screen with a row of icon tabs, a title header and a content area whose
 * child fragment changes with the tab. onCreateView gets the tabs from the subclass, adds one
 * button per tab to the bar, restores the tab id last saved under getPreferenceKey() in the
 * default shared preferences, selects that tab and then calls setupContent. Selecting a tab
 * replaces the child fragment, highlights the tab's button and saves its id. After the transaction
 * commits, the header is shown or hidden and onTabSelected runs. Subclasses supply the tabs, the
 * preference key, the close action and any further content setup.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.tab;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.visualisation.LinearButtonBar;

public abstract class TabFragment extends Fragment {
    private ViewGroup tabContainer;
    private LinearButtonBar tabBar;
    private TextView titleView;
    /**
     * Set by createTabs in onCreateView. Buttons are added to the bar in this list's order, and
     * highlightTab depends on that order to match list positions to bar children.
     */
    private List<? extends TabItem> tabs;

    public abstract List<? extends TabItem> createTabs(Context context);

    public abstract String getPreferenceKey();

    public abstract void onCloseClicked();

    protected void onTabSelected(TabItem tabItem) {
    }

    public abstract void setupContent(View view);

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_tab, viewGroup, false);
        this.tabContainer = view.findViewById(R.id.cm);
        this.titleView = view.findViewById(R.id.cj);
        this.tabBar = view.findViewById(R.id.ci);
        // createTabs must return at least one tab, because the fallback below reads index 0.
        this.tabs = createTabs(getContext());
        for (final TabItem tabItem : this.tabs) {
            ViewGroup tabView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_tab_button, this.tabBar, false);
            ((ImageView) tabView.findViewById(R.id.bw)).setImageResource(tabItem.getIconRes());
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    // The tab is looked up again by its id, so when two tabs share an id, both
                    // buttons select the first of them.
                    TabFragment.this.selectTab(tabItem.getId());
                }
            });
            if (this.tabs.size() == 1) {
                // A single tab wraps its content and sits top-centred, pushed down by half the
                // dimension.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                layoutParams.topMargin = ((int) getResources().getDimension(R.dimen.c)) / 2;
                tabView.setLayoutParams(layoutParams);
            }
            this.tabBar.addView(tabView);
        }
        view.findViewById(R.id.l).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                TabFragment.this.onCloseClicked();
            }
        });
        // Restore the last selected tab, falling back to the first one.
        int savedId = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(getPreferenceKey(), -1);
        TabItem initialTab = null;
        if (savedId != -1) {
            // A saved id that no longer belongs to any tab gives null, and the code falls back to
            // the first tab.
            initialTab = findTab(savedId);
        }
        if (initialTab == null) {
            initialTab = this.tabs.get(0);
        }
        selectTab(initialTab.getId());
        // setupContent runs right after selectTab. commit() is asynchronous, so the header update
        // may not have happened yet at this point.
        setupContent(view);
        return view;
    }

    /**
     * An unknown id is ignored. For a tab without a fragment, the button is still highlighted and
     * the id is still saved, but the header and onTabSelected are not updated.
     */
    private void selectTab(int id) {
        final TabItem tab = findTab(id);
        if (tab != null) {
            if (tab.getFragment() != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.ch, tab.getFragment());
                // Deferring the header update to the commit keeps the header in step with the
                // attached child fragment.
                transaction.runOnCommit(new Runnable() {
                    @Override
                    public final void run() {
                        TabFragment.this.showTabHeader(tab);
                    }
                });
                transaction.commit();
            }
            highlightTab(tab);
            // apply() writes in the background. The next onCreateView reads this key to restore
            // the tab.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(getPreferenceKey(), tab.getId()).apply();
        }
    }

    private void showTabHeader(TabItem tabItem) {
        if (tabItem.hidesHeader()) {
            // A hidden header keeps its previous title text.
            this.tabContainer.setVisibility(View.GONE);
        } else {
            this.tabContainer.setVisibility(View.VISIBLE);
            this.titleView.setText(tabItem.getTitle());
        }
        onTabSelected(tabItem);
    }

    private void highlightTab(TabItem tabItem) {
        // Matches by list position, so the bar's children must be exactly the tab buttons, in list
        // order.
        int indexOf = this.tabs.indexOf(tabItem);
        for (int i = 0; i < this.tabBar.getChildCount(); i++) {
            this.tabBar.getChildAt(i).setSelected(indexOf == i);
        }
    }

    /**
     * A linear scan that returns the first tab with the id, or null if no tab has it.
     */
    private TabItem findTab(int id) {
        for (TabItem tabItem : this.tabs) {
            if (tabItem.getId() == id) {
                return tabItem;
            }
        }
        return null;
    }
}
