/*
 * Inflates a FrameLayout that wraps a single RecyclerView and returns both as a binding. If the
 * recycler_view ID is not found, inflate throws a NullPointerException naming that ID, and no
 * binding is created.
 */
package obnotix.android.shared.minipiano.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import obnotix.android.shared.minipiano.AppResources;

/**
 * Holds the views of the recycler container layout.
 */
public final class RecyclerContainerBinding {

    private final FrameLayout root;
    public final RecyclerView recyclerView;

    private RecyclerContainerBinding(
            FrameLayout root,
            RecyclerView recyclerView
    ) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static RecyclerContainerBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent
    ) {
        // parent provides LayoutParams only; the view is not attached, so the caller adds
        // getRoot() itself.
        final View rootView = inflater.inflate(AppResources.Layout.recycler_container, parent, false);
        int id;

        id = AppResources.Id.recycler_view;
        RecyclerView recyclerView =
                ViewBindings.findChildViewById(rootView, id);
        if (recyclerView != null) {
            // The FrameLayout cast runs only after the RecyclerView is found; a different top
            // element type throws ClassCastException.
            return new RecyclerContainerBinding(
                    (FrameLayout) rootView,
                    recyclerView
            );
        }

        throw new NullPointerException(
                "Missing required view with ID: " +
                        rootView.getResources().getResourceName(id)
        );
    }
}
