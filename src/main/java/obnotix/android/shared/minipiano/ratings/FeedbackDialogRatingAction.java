/*
 * Shows FeedbackDialogFragment as a back-stack entry tagged "feedbackDialog" when the activity is
 * a FragmentActivity, and otherwise returns false so no feedback counts as collected.
 */
package obnotix.android.shared.minipiano.ratings;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.stkent.amplify.IApp;
import com.github.stkent.amplify.IDevice;
import com.github.stkent.amplify.IEnvironment;
import com.github.stkent.amplify.feedback.IFeedbackCollector;

public final class FeedbackDialogRatingAction implements IFeedbackCollector {
    @Override
    public final boolean tryCollectingFeedback(Activity activity, IApp app, IEnvironment environment, IDevice device) {
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity)activity;
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            FeedbackDialogFragment fragment = FeedbackDialogFragment.newInstance();
            transaction.setReorderingAllowed(true);
            // The back-stack entry is what lets the dialog remove itself with popBackStack.
            // commit() runs later, so true is returned before the dialog is on screen.
            transaction.add(fragment, "feedbackDialog").addToBackStack(null);
            transaction.commit();
            return true;
        }
        else {
            return false;
        }
    }
}
