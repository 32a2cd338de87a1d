package obnotix.android.shared.minipiano.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import obnotix.android.shared.minipiano.AppResources;

/**
 * Holds the views of the header row layout.
 */
public final class HeaderRowBinding {

    private final LinearLayout root;
    public final TextView titleText;

    private HeaderRowBinding(
            LinearLayout root,
            TextView titleText
    ) {
        this.root = root;
        this.titleText = titleText;
    }

    public LinearLayout getRoot() {
        return root;
    }

    /**
     * parent is the RecyclerView, passed so the row gets that container's LayoutParams. It is not
     * attached, since a RecyclerView adds item views itself.
     */
    public static HeaderRowBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent
    ) {
        // attachToRoot is false, so the returned View is the row, not parent.
        final View rootView = inflater.inflate(AppResources.Layout.header_row, parent, false);
        int id;

        id = AppResources.Id.header_title_text;
        TextView titleText =
                ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            return new HeaderRowBinding(
                    (LinearLayout) rootView,
                    titleText
            );
        }

        // Only header_title_text is looked up, so only that id can appear in this message.
        throw new NullPointerException(
                "Missing required view with ID: " +
                        rootView.getResources().getResourceName(id)
        );
    }
}
