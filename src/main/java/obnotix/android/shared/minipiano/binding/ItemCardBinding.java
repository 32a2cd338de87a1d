/*
 * Inflates one card row and binds its icon container, icon and four text views, keeping the root
 * ConstraintLayout for the caller. inflate resolves the children in a fixed order and turns the
 * first missing id into an exception naming it, so after a successful call every public field is
 * non-null. The returned object holds only view references, so it can be kept per row and used
 * again to update the same views.
 */
package obnotix.android.shared.minipiano.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import obnotix.android.shared.minipiano.AppResources.Id;
import obnotix.android.shared.minipiano.AppResources.Layout;

/** View binding for item_card.xml */
public final class ItemCardBinding {

    private final ConstraintLayout rootView;

    public final FrameLayout iconContainer;

    public final AppCompatImageView icon;

    public final TextView subtitle;

    public final TextView title;

    public final TextView detail;

    public final TextView footer;

    /**
     * Takes title before subtitle, while the fields declare subtitle first; values are assigned by
     * name, so field declaration order has no effect.
     */
    private ItemCardBinding(ConstraintLayout rootView, FrameLayout iconContainer, AppCompatImageView icon, TextView title, TextView subtitle, TextView detail, TextView footer) {
        this.rootView = rootView;
        this.iconContainer = iconContainer;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.footer = footer;
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }

    /**
     * The parent RecyclerView is passed only so the root gets matching LayoutParams. attachToRoot is
     * false because RecyclerView adds item views itself. Six children are required and checked in
     * constructor order, and the first missing one ends the block.
     */
    public static ItemCardBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        final View rootView = inflater.inflate(Layout.item_card, parent, false);

        // id is declared outside the labelled block so it stays in scope after a break and holds
        // the last id tried when control reaches the throw below.
        int id;
        missingId: {
            id = Id.icon_container;
            final FrameLayout frameView = ViewBindings.findChildViewById(rootView, id);
            if (frameView == null) break missingId;

            id = Id.icon;
            final AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) break missingId;

            id = Id.item_title;
            final TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) break missingId;

            id = Id.item_subtitle;
            final TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) break missingId;

            id = Id.item_detail;
            final TextView detailView = ViewBindings.findChildViewById(rootView, id);
            if (detailView == null) break missingId;

            id = Id.item_footer;
            final TextView footerView = ViewBindings.findChildViewById(rootView, id);
            if (footerView == null) break missingId;

            // The cast requires the item_card root to be a ConstraintLayout; otherwise
            // ClassCastException is thrown even though all six children were found.
            return new ItemCardBinding((ConstraintLayout) rootView, frameView, iconView, titleView, subtitleView, detailView, footerView);
        }
        // Example: with icon_container and icon present but item_title absent, id equals
        // Id.item_title here, and the message ends with that resource's full name.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
