/*
 * Inflates the feedback input layout with no parent and binds its label and edit field, failing
 * with an exception that names the first id not found. The root must be a RelativeLayout, and
 * getRootView hands it to the caller, who attaches it.
 */
package obnotix.android.shared.minipiano.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBindings;

import obnotix.android.shared.minipiano.AppResources.Id;
import obnotix.android.shared.minipiano.AppResources.Layout;

/** View binding for feedback_input.xml */
public final class FeedbackInputBinding {

    private final RelativeLayout rootView;

    public final AppCompatEditText input;

    public final TextView label;

    private FeedbackInputBinding(RelativeLayout rootView, TextView label, AppCompatEditText input) {
        this.rootView = rootView;
        this.label = label;
        this.input = input;
    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    public static FeedbackInputBinding inflate(LayoutInflater inflater) {
        // A null parent means the root gets no container LayoutParams, and false means it is not
        // attached, so it stays detached until the caller adds it.
        final View rootView = inflater.inflate(Layout.feedback_input, null, false);

        int id;
        missingId: {
            id = Id.feedback_label;
            final TextView labelView = ViewBindings.findChildViewById(rootView, id);
            if (labelView == null) break missingId;

            id = Id.feedback_edit_text;
            final AppCompatEditText inputView = ViewBindings.findChildViewById(rootView, id);
            if (inputView == null) break missingId;

            // The label is checked before the input, so if both are missing, the message names
            // feedback_label.
            return new FeedbackInputBinding((RelativeLayout) rootView, labelView, inputView);
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
