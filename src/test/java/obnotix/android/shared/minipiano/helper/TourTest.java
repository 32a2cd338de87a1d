/*
 * Exercises the onboarding tour built on MaterialTapTargetPrompt. The tour can be started from the
 * help target and is offered only once on first run. On an Indonesian first run it waits until a
 * keyboard setup dialog is accepted or cancelled. prompt() runs the main looper for a second and
 * then searches the decor view tree for a PromptView, and tap() advances a step by touching the
 * highlighted control through the prompt. The "pref_key_tour_shown" flag in default shared
 * preferences decides whether the automatic first-run tour appears.
 */
package obnotix.android.shared.minipiano.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.MainScreen;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.music.theory.NumberingScheme;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.PromptView;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void helpButtonWalksTheTourThroughItsSixSteps() {
        // Without the flag, the first-run tour would already be on screen and the assertNull below
        // would fail.
        markTourShown();
        PianoFragmentActivity activity = MainScreen.open();
        assertNull(prompt(activity));

        // The view clicked to restart the tour is also the one the last step highlights.
        activity.findViewById(R.id.finalPromptTarget).performClick();
        int[] steps = {R.id.welcomePromptTarget, R.id.introPromptTarget, R.id.featurePromptTarget,
                R.id.tipsPromptTarget, R.id.settingsPromptTarget, R.id.finalPromptTarget};
        // Each step must highlight the expected view in this order, and tapping that view's centre
        // advances to the next step. After the sixth tap, no prompt remains.
        for (int target : steps) {
            PromptView prompt = prompt(activity);
            assertNotNull(prompt);
            assertEquals(target, prompt.getPromptOptions().getTargetView().getId());
            tap(prompt, activity.findViewById(target));
        }
        assertNull(prompt(activity));
    }

    @Test
    public void firstRunOffersTheTourOnlyOnce() {
        PianoFragmentActivity first = MainScreen.open();
        PromptView prompt = prompt(first);
        assertNotNull(prompt);
        View target = prompt.getPromptOptions().getTargetView();
        // On first run the tour starts at the welcome step.
        assertEquals(R.id.welcomePromptTarget, target.getId());
        // a small target inside the keyboard, so the welcome text lies on the prompt's own background
        assertTrue(target.getWidth() * 4 < first.getWindow().getDecorView().getWidth());

        // Opening the main screen again finds the flag set by the first run, so no prompt appears.
        assertNull(prompt(MainScreen.open()));
    }

    @Test
    @Config(qualifiers = "in-rID")
    public void indonesianFirstRunSetsUpTheKeyboardThenStartsTheTour() {
        PianoFragmentActivity activity = MainScreen.open();
        Dialog setup = ShadowDialog.getLatestDialog();
        assertTrue(setup.isShowing());
        // The tour stays away while the setup dialog is showing.
        assertNull(prompt(activity));

        ((AlertDialog) setup).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);
        // Accepting the dialog stores a key count of 56 and numeric note labels and marks the
        // setup as shown; only after that does the tour prompt appear.
        assertEquals(56, preferences.getKeyCount());
        assertEquals(NumberingScheme.NoteLabelType.NUMERICAL, preferences.getLabelType());
        assertTrue(preferences.isIndonesianSetupShown());
        assertNotNull(prompt(activity));
    }

    @Test
    @Config(qualifiers = "in-rID")
    public void indonesianSetupDismissedWithBackStillStartsTheTour() {
        PianoFragmentActivity activity = MainScreen.open();
        Dialog setup = ShadowDialog.getLatestDialog();
        assertTrue(setup.isShowing());

        // cancel() is the path a Back press takes on a cancelable dialog, and the tour must start
        // after it as well.
        setup.cancel();
        assertNotNull(prompt(activity));
    }

    private static void markTourShown() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("pref_key_tour_shown", true).commit();
    }

    /** The prompt on screen once the main thread has run for a second (the first-run tour waits 500 ms). */
    private static PromptView prompt(Activity activity) {
        // Idling first lets delayed posts and prompt layout run, so the view tree holds the prompt
        // when it is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return find(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first PromptView in child order, or null when there is
     * none.
     */
    private static PromptView find(View view) {
        if (view instanceof PromptView) return (PromptView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PromptView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the highlighted control through the prompt that covers the screen. */
    private static void tap(PromptView prompt, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The centre of the target in window coordinates; the prompt covers the screen, so the
        // event goes to the prompt and not to the view.
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Only ACTION_DOWN is sent, and the step assertions in the caller show that this is enough
        // to advance the tour.
        prompt.dispatchTouchEvent(down);
        down.recycle();
    }
}
