package obnotix.android.shared.minipiano.ratings;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows the feedback dialog as the rating action. Only a FragmentActivity can host it, because the
 * dialog needs the support fragment manager.
 */
public final class FeedbackDialogRatingAction implements com.github.stkent.amplify.a.e_2 {
    @Override
    public final boolean a(Activity activity, com.github.stkent.amplify.d_2 actionLauncher, com.github.stkent.amplify.f environment, com.github.stkent.amplify.e_2 feedbackListener) {
        if (activity instanceof FragmentActivity) {
            FragmentActivity f_activity = (FragmentActivity)activity;
            FragmentManager fm = f_activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.a();

            FeedbackDialogFragment fragment = FeedbackDialogFragment.newInstance();
            transaction.h();
            // The fragment is added without a container view and is tagged "feedbackDialog". Its
            // back stack entry has no name.
            transaction.add(fragment, "feedbackDialog").addToBackStack((String) null);
            transaction.c();
            return true;
        }
        else {
            // Any other activity is declined and no dialog is shown.
            return false;
        }
    }
}
