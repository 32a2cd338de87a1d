/*
 * Inflates one setting row into a given parent and binds its title, subtitle and switch. Unlike
 * the other inflate methods here, it adds the new row to the parent itself before looking up the
 * children. The parent must therefore be non-null, and the caller must not add the row again,
 * since Android rejects adding a view that already has a parent.
 */
package obnotix.android.shared.minipiano.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import obnotix.android.shared.minipiano.AppResources.Id;
import obnotix.android.shared.minipiano.AppResources.Layout;

/** View binding for setting_row.xml */
public final class SettingRowBinding {

    private final RelativeLayout rootView;

    public final RelativeLayout container;

    public final TextView title;

    public final SwitchCompat toggle;

    public final TextView subtitle;

    /**
     * The root RelativeLayout is passed as both rootView and container, so the two fields refer to
     * the same view.
     */
    private SettingRowBinding(RelativeLayout rootView, RelativeLayout container, TextView title, TextView subtitle, SwitchCompat toggle) {
        this.rootView = rootView;
        this.container = container;
        this.title = title;
        this.subtitle = subtitle;
        this.toggle = toggle;
    }

    public static SettingRowBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Inflating with the parent but attachToRoot false gives the root LayoutParams generated
        // by the parent; the explicit addView on the next line then attaches it.
        final View rootView = inflater.inflate(Layout.setting_row, parent, false);
        parent.addView(rootView);

        // The cast comes before any lookup, so a root of another type throws ClassCastException
        // before any id is checked.
        final RelativeLayout container = (RelativeLayout) rootView;

        int id;
        missingId: {
            id = Id.row_title;
            final TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) break missingId;

            id = Id.row_subtitle;
            final TextView subtitleView   = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) break missingId;

            id = Id.row_toggle;
            final SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
            if (switchView == null) break missingId;

            // The checks run title, subtitle, toggle, and the first null among them is the one
            // named in the message.
            return new SettingRowBinding(container, container, titleView, subtitleView, switchView);
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
