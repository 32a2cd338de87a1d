/*
 * Wraps the About screen in a tab container: createTabs returns a single tab holding a new
 * AboutFragment, and pressing close finishes the hosting activity.
 */
package obnotix.android.shared.minipiano.about;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import kotlin.collections.CollectionsKt;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.fragments.redesign2018.tab.TabFragment;
import obnotix.android.shared.minipiano.fragments.redesign2018.tab.TabItem;

public final class AboutTab extends TabFragment {
    @NonNull
    @Override
    public final List<TabItem<Fragment>> createTabs(@NonNull Context context) {
        // A fresh AboutFragment is built on every call, with id 0, the about icon and the
        // localized about title. getString needs the tab to be attached to a context.
        List<TabItem<Fragment>> list = (List) CollectionsKt.listOf(
            new TabItem[] {
                new TabItem<Fragment>(
                    0,
                    AppResources.DrawableRes.tab_about,
                    this.getString(AppResources.StringResources.about),
                    (Fragment)(new AboutFragment()),
                    true
                )
            }
        );

        return list;
    }

    @NonNull
    @Override
    public final String getPreferenceKey() {
        return "about_tab";
    }

    @Override
    public final void onCloseClicked() {
        FragmentActivity activity = this.getActivity();

        // getActivity returns null once the tab is detached, and close then does nothing.
        if (activity != null) {
            activity.finish();
            return;
        }
    }

    @Override
    public final void setupContent(@NonNull View view) {
        // Nothing to set up for this tab
    }
}
