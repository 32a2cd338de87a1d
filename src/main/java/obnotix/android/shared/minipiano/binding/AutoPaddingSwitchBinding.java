/*
 * Inflates the auto-padding layout that adds a switchable setting, and collects seven child views
 * plus the top RelativeLayout into final public fields. inflate checks the same six IDs in the
 * same order as the plain list binding, then one more for the switchable setting. Each lookup is
 * nested inside the previous null check, so the first missing view stops the chain, and its ID,
 * still held in id, goes into the exception. The root and container fields refer to one object.
 */
package obnotix.android.shared.minipiano.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.visualisation.AutoPaddingRecyclerView;
import obnotix.android.shared.minipiano.visualisation.SwitchableSettingView;

/**
 * Holds the views of the list layout with an extra switchable setting.
 */
public final class AutoPaddingSwitchBinding {

    /**
     * Holds the same RelativeLayout as container and is exposed through getRoot.
     */
    private final RelativeLayout root;
    public final RelativeLayout container;
    public final LinearLayout headerLayout;
    public final TextView titleText;
    public final AutoPaddingRecyclerView recyclerView;
    public final LinearLayout footerLayout;
    public final SwitchCompat switchCompat;
    public final TextView footerText;
    /**
     * Looked up last, so it is checked only after all six list views have been found.
     */
    public final SwitchableSettingView switchableSetting;

    /**
     * Arguments are positional and several share a type (two TextViews, two LinearLayouts), so
     * swapping them at the call site would still compile.
     */
    private AutoPaddingSwitchBinding(
            RelativeLayout root,
            RelativeLayout container,
            LinearLayout headerLayout,
            TextView titleText,
            AutoPaddingRecyclerView recyclerView,
            LinearLayout footerLayout,
            SwitchCompat switchCompat,
            TextView footerText,
            SwitchableSettingView switchableSetting
    ) {
        this.root = root;
        this.container = container;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.recyclerView = recyclerView;
        this.footerLayout = footerLayout;
        this.switchCompat = switchCompat;
        this.footerText = footerText;
        this.switchableSetting = switchableSetting;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Either returns a binding with every field non-null or throws NullPointerException.
     */
    public static AutoPaddingSwitchBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent
    ) {
        // The view is not attached to parent; parent only supplies LayoutParams, so the caller
        // adds getRoot() where needed.
        final View rootView = inflater.inflate(AppResources.Layout.auto_padding_switch, parent, false);
        // The top element must be a RelativeLayout, or this cast throws before any child is looked
        // up.
        final RelativeLayout container = (RelativeLayout) rootView;
        int id;

        id = AppResources.Id.list_header_layout;
        LinearLayout headerLayout =
                ViewBindings.findChildViewById(rootView, id);
        if (headerLayout != null) {
            id = AppResources.Id.list_title_text;
            TextView titleText =
                    ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = AppResources.Id.list_recycler_view;
                AutoPaddingRecyclerView recyclerView =
                        ViewBindings.findChildViewById(rootView, id);
                if (recyclerView != null) {
                    id = AppResources.Id.list_footer_layout;
                    LinearLayout footerLayout =
                            ViewBindings.findChildViewById(rootView, id);
                    if (footerLayout != null) {
                        id = AppResources.Id.list_switch;
                        SwitchCompat switchCompat =
                                ViewBindings.findChildViewById(rootView, id);
                        if (switchCompat != null) {
                            id = AppResources.Id.list_footer_text;
                            TextView footerText =
                                    ViewBindings.findChildViewById(rootView, id);
                            if (footerText != null) {
                                // The seventh lookup. If this ID is missing from the layout, the
                                // other six views are found, id ends as list_switchable_setting,
                                // and that name appears in the exception.
                                id = AppResources.Id.list_switchable_setting;
                                SwitchableSettingView switchableSetting =
                                        ViewBindings.findChildViewById(rootView, id);
                                if (switchableSetting != null) {
                                    // The top view is passed for both root and container.
                                    return new AutoPaddingSwitchBinding(
                                            container,
                                            container,
                                            headerLayout,
                                            titleText,
                                            recyclerView,
                                            footerLayout,
                                            switchCompat,
                                            footerText,
                                            switchableSetting
                                    );
                                }
                            }
                        }
                    }
                }
            }
        }

        // id holds the first ID whose lookup returned null, and getResourceName turns it into a
        // resource name for the message.
        throw new NullPointerException(
                "Missing required view with ID: " +
                        rootView.getResources().getResourceName(id)
        );
    }
}
