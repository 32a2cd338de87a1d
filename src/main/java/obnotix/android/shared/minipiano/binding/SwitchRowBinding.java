/*
 * Inflates one switch row, appends it to the given parent at once, and collects its title,
 * subtitle and switch into final public fields. The three lookups are nested in order, and the
 * first one that returns null ends the chain with a NullPointerException naming its ID. root and
 * container hold the same RelativeLayout.
 */
package obnotix.android.shared.minipiano.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import obnotix.android.shared.minipiano.AppResources;

/**
 * Holds the views of the switch row layout, which is added to its parent on inflation.
 */
public final class SwitchRowBinding {

    private final RelativeLayout root;
    /**
     * The inflated top RelativeLayout, also stored in root.
     */
    public final RelativeLayout container;
    public final TextView titleText;
    public final TextView subtitleText;
    public final SwitchCompat switchCompat;

    private SwitchRowBinding(
            RelativeLayout root,
            RelativeLayout container,
            TextView titleText,
            TextView subtitleText,
            SwitchCompat switchCompat
    ) {
        this.root = root;
        this.container = container;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.switchCompat = switchCompat;
    }

    /**
     * parent must be non-null, since it is used directly in addView; calling this repeatedly on
     * one parent appends one new row each time.
     */
    public static SwitchRowBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent
    ) {
        // Inflating with attachToRoot false and then calling addView gives the row LayoutParams
        // generated from parent and appends it as the parent's last child.
        final View rootView = inflater.inflate(AppResources.Layout.switch_row, parent, false);
        // The row is added before any lookup, so if a lookup fails the exception is thrown while
        // the row is already in parent.
        parent.addView(rootView);
        // The top element must be a RelativeLayout, or this cast throws ClassCastException after
        // the view has been added.
        final RelativeLayout container = (RelativeLayout) rootView;
        int id;

        id = AppResources.Id.row_title_text;
        TextView titleText =
                ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = AppResources.Id.row_subtitle_text;
            TextView subtitleText =
                    ViewBindings.findChildViewById(rootView, id);
            if (subtitleText != null) {
                id = AppResources.Id.row_switch;
                SwitchCompat switchCompat =
                        ViewBindings.findChildViewById(rootView, id);
                if (switchCompat != null) {
                    // container is passed for both root and container.
                    return new SwitchRowBinding(
                            container,
                            container,
                            titleText,
                            subtitleText,
                            switchCompat
                    );
                }
            }
        }

        // id holds the first ID whose lookup returned null; for example, a missing row_switch is
        // reported after both text views were found.
        throw new NullPointerException(
                "Missing required view with ID: " +
                        rootView.getResources().getResourceName(id)
        );
    }
}
