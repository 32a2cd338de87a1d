/*
 * Inflates the auto-padding list layout without attaching it, and collects its header, title,
 * recycler view, footer, switch and footer text into final public fields. inflate looks up each
 * child by ID in a fixed order, and each lookup runs only after the previous one found a view. The
 * id variable therefore holds the first ID that came back null, and that is the ID the exception
 * reports. The root and container fields hold the same RelativeLayout object.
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

/**
 * Holds the views of the list layout.
 */
public final class AutoPaddingListBinding {

    /**
     * Same object as container; getRoot returns it so callers can add the whole layout to a
     * parent.
     */
    private final RelativeLayout root;
    public final RelativeLayout container;
    public final LinearLayout headerLayout;
    public final TextView titleText;
    public final AutoPaddingRecyclerView recyclerView;
    public final LinearLayout footerLayout;
    public final SwitchCompat switchCompat;
    public final TextView footerText;

    private AutoPaddingListBinding(
            RelativeLayout root,
            RelativeLayout container,
            LinearLayout headerLayout,
            TextView titleText,
            AutoPaddingRecyclerView recyclerView,
            LinearLayout footerLayout,
            SwitchCompat switchCompat,
            TextView footerText
    ) {
        this.root = root;
        this.container = container;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.recyclerView = recyclerView;
        this.footerLayout = footerLayout;
        this.switchCompat = switchCompat;
        this.footerText = footerText;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Returns a fully populated binding or throws; it never returns a binding with a null field.
     */
    public static AutoPaddingListBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent
    ) {
        // Passing parent with attachToRoot false builds LayoutParams from the parent but does not
        // add the view, so the caller must add getRoot() itself.
        final View rootView = inflater.inflate(AppResources.Layout.auto_padding_list, parent, false);
        // The cast requires the layout's top element to be a RelativeLayout; any other type throws
        // ClassCastException before any lookup runs.
        final RelativeLayout container = (RelativeLayout) rootView;
        // Reassigned before every lookup so the failure message can name the view that was not
        // found.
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
                                // container is passed twice, filling both root and container with
                                // the inflated top view.
                                return new AutoPaddingListBinding(
                                        container,
                                        container,
                                        headerLayout,
                                        titleText,
                                        recyclerView,
                                        footerLayout,
                                        switchCompat,
                                        footerText
                                );
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null. For example, if list_switch is absent, the
        // first four lookups succeed, id is still list_switch here, and getResourceName turns it
        // into a readable resource name for the message.
        throw new NullPointerException(
                "Missing required view with ID: " +
                        rootView.getResources().getResourceName(id)
        );
    }
}
