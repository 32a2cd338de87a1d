/*
 * Shows ProgressDialogHelper's dialog on a bare activity and reads what it displays. Max and
 * progress are set after show, and the percent and count views update from those values on the
 * dialog already showing.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import obnotix.android.shared.minipiano.R;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogHelperTest {

    @Test
    public void exportProgressShowsTruncatedPercentAndCount() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProgressDialogHelper progress = new ProgressDialogHelper(activity);
        progress.setTitle("Export");
        progress.show();
        // 37 of 120 is 30.8 percent; the percent view drops the fraction instead of rounding, so
        // it reads 30%, while the count shows both raw values.
        progress.setMax(120);
        progress.setProgress(37);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("30%", ((TextView) dialog.findViewById(R.id.progressPercent)).getText().toString());
        assertEquals("37/120", ((TextView) dialog.findViewById(R.id.progressCount)).getText().toString());
    }

    @Test
    public void showingAgainAfterADismissShowsTheDialog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProgressDialogHelper progress = new ProgressDialogHelper(activity);
        progress.show();
        // After a dismiss, a second show on the same helper must bring the dialog up again.
        progress.dismiss();

        progress.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
