/*
 * Progress dialog built from one inflated layout that is reused across show() calls. setMax() and
 * setProgress() update the bar and refresh both labels. show() builds a new AlertDialog around the
 * view and hands it to DialogUtils.showDialog, so it gets the same system UI handling. dismiss()
 * closes the dialog made by the last show().
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import obnotix.android.shared.minipiano.AppResources;

public final class ProgressDialogHelper {

    private FragmentActivity activity;
    private AlertDialog dialog;
    private String title;
    private View view;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView countText;

    public ProgressDialogHelper(FragmentActivity activity) {
        this.activity = activity;

        // Initialize view
        this.view = LayoutInflater.from(activity).inflate(AppResources.Layout.progressDialog, null);
        progressBar = view.findViewById(AppResources.Id.progressBar);
        percentText = view.findViewById(AppResources.Id.progressPercent);
        countText = view.findViewById(AppResources.Id.progressCount);
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setMax(int max) {
        progressBar.setMax(max);
        updateLabels();
    }

    public final int getMax() {
        return progressBar.getMax();
    }

    /**
     * The percent is truncated: progress 37 of max 120 gives 37/120 × 100 ≈ 30.8, shown as "30%"
     * beside "37/120". With both at 0 the quotient is NaN, which the int cast turns into 0.
     */
    private void updateLabels() {
        var progress = progressBar.getProgress();
        var max = progressBar.getMax();
        percentText.setText(String.format("%d%%",
            (int) (((float) progress / max) * 100)));
        countText.setText(String.format("%d/%d", progress, max));
    }

    public final void setProgress(int progress) {
        progressBar.setProgress(progress);
        updateLabels();
    }

    /**
     * Title and view are read here, so setTitle() must come before show(). A view still held by
     * an earlier dialog is taken out of it first.
     */
    public final void show() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        dialog = new AlertDialog.Builder(activity).setTitle(title).setView(view).create();
        DialogUtils.showDialog(activity, dialog);
    }

    /**
     * Needs an earlier show(), because dialog is null until then.
     */
    public final void dismiss() {
        dialog.dismiss();
    }
}
