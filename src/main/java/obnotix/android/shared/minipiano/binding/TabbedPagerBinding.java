/*
 * Inflates the tabbed pager screen and collects its image, title text, TabLayout and pager into
 * final public fields, with the top FrameLayout as root. inflate runs four nested lookups in a
 * fixed order. It returns a binding only when all four are found. Otherwise it throws a
 * NullPointerException naming the first missing ID.
 */
package obnotix.android.shared.minipiano.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.visualisation.NonSwipeableViewPager;

/**
 * Holds the views of the tabbed pager layout.
 */
public final class TabbedPagerBinding {

    /**
     * The inflated top view. It is cast to FrameLayout only at construction, so the type is
     * checked after all lookups succeed.
     */
    private final FrameLayout root;
    public final ImageView imageView;
    public final TextView titleText;
    public final TabLayout tabLayout;
    public final NonSwipeableViewPager viewPager;

    private TabbedPagerBinding(
            FrameLayout root,
            ImageView imageView,
            TextView titleText,
            TabLayout tabLayout,
            NonSwipeableViewPager viewPager
    ) {
        this.root = root;
        this.imageView = imageView;
        this.titleText = titleText;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Takes no parent, so the returned view has no parent-derived LayoutParams until it is added
     * somewhere.
     */
    public static TabbedPagerBinding inflate(
            LayoutInflater inflater
    ) {
        // With a null parent, the inflater does not turn the layout's top-level layout attributes
        // into LayoutParams, and the view stays unattached.
        final View rootView = inflater.inflate(AppResources.Layout.tabbed_pager, null, false);
        int id;

        // First of four nested lookups; the order decides which ID is reported if more than one is
        // missing.
        id = AppResources.Id.image_view;
        ImageView imageView =
                ViewBindings.findChildViewById(rootView, id);
        if (imageView != null) {
            id = AppResources.Id.tab_title_text;
            TextView titleText =
                    ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = AppResources.Id.tab_layout;
                TabLayout tabLayout =
                        ViewBindings.findChildViewById(rootView, id);
                if (tabLayout != null) {
                    id = AppResources.Id.view_pager;
                    NonSwipeableViewPager viewPager =
                            ViewBindings.findChildViewById(rootView, id);
                    if (viewPager != null) {
                        // The FrameLayout cast happens here, so a top element of another type
                        // throws ClassCastException even when all four children exist.
                        return new TabbedPagerBinding(
                                (FrameLayout) rootView,
                                imageView,
                                titleText,
                                tabLayout,
                                viewPager
                        );
                    }
                }
            }
        }

        // Reached only through a null lookup. For example, if tab_layout is absent, id is
        // tab_layout, and getResourceName puts its readable name in the message.
        throw new NullPointerException(
                "Missing required view with ID: " +
                        rootView.getResources().getResourceName(id)
        );
    }
}
