/*
 * Inflates the progress settings screen, whose top element is a ScrollView. It collects two
 * progress bars, a title, a content layout, three rows, a summary text and four switchable
 * settings into final public fields. inflate runs twelve ID lookups in a fixed nested order, each
 * only after the previous one found a view. It takes the scroll view from the inflated top view by
 * a cast instead of a lookup. The first missing ID, still held in id, is named in the thrown
 * NullPointerException. The root and scrollView fields hold the same object.
 */
package obnotix.android.shared.minipiano.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.visualisation.SwitchableSettingView;

/**
 * Holds the views of the progress settings layout.
 */
public final class ProgressSettingsBinding {

    /**
     * Same ScrollView as scrollView; exposed through getRoot.
     */
    private final ScrollView root;
    public final ProgressBar progressFirst;
    public final ProgressBar progressSecond;
    public final TextView titleText;
    public final LinearLayout contentLayout;
    public final RelativeLayout volumeRow;
    /**
     * Not looked up by ID; it is the top view of the layout, cast once five lookups have
     * succeeded.
     */
    public final ScrollView scrollView;
    public final RelativeLayout pitchRow;
    public final RelativeLayout dividerRow;
    public final TextView summaryText;
    /**
     * The four switch fields are looked up last, in order one to four.
     */
    public final SwitchableSettingView switchOne;
    public final SwitchableSettingView switchTwo;
    public final SwitchableSettingView switchThree;
    public final SwitchableSettingView switchFour;

    /**
     * Arguments are positional. Three RelativeLayouts, two ProgressBars, two TextViews and four
     * SwitchableSettingViews share types, so a reordering would compile and bind the wrong views.
     */
    private ProgressSettingsBinding(
            ScrollView root,
            ProgressBar progressFirst,
            ProgressBar progressSecond,
            TextView titleText,
            LinearLayout contentLayout,
            RelativeLayout volumeRow,
            ScrollView scrollView,
            RelativeLayout pitchRow,
            RelativeLayout dividerRow,
            TextView summaryText,
            SwitchableSettingView switchOne,
            SwitchableSettingView switchTwo,
            SwitchableSettingView switchThree,
            SwitchableSettingView switchFour
    ) {
        this.root = root;
        this.progressFirst = progressFirst;
        this.progressSecond = progressSecond;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.volumeRow = volumeRow;
        this.scrollView = scrollView;
        this.pitchRow = pitchRow;
        this.dividerRow = dividerRow;
        this.summaryText = summaryText;
        this.switchOne = switchOne;
        this.switchTwo = switchTwo;
        this.switchThree = switchThree;
        this.switchFour = switchFour;
    }

    public ScrollView getRoot() {
        return root;
    }

    /**
     * Returns a binding with every field non-null, or throws.
     */
    public static ProgressSettingsBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent
    ) {
        // parent only supplies LayoutParams; attachToRoot false leaves the view detached, so the
        // caller adds getRoot() to the hierarchy.
        final View rootView = inflater.inflate(AppResources.Layout.progress_settings, parent, false);
        // Reassigned before each lookup so the failure message names the missing view.
        int id;

        // First of twelve nested lookups; when several views are absent, only the first in this
        // order is reported.
        id = AppResources.Id.progress_first;
        ProgressBar progressFirst =
                ViewBindings.findChildViewById(rootView, id);
        if (progressFirst != null) {
            id = AppResources.Id.progress_second;
            ProgressBar progressSecond =
                    ViewBindings.findChildViewById(rootView, id);
            if (progressSecond != null) {
                id = AppResources.Id.progress_title_text;
                TextView titleText =
                        ViewBindings.findChildViewById(rootView, id);
                if (titleText != null) {
                    id = AppResources.Id.content_layout;
                    LinearLayout contentLayout =
                            ViewBindings.findChildViewById(rootView, id);
                    if (contentLayout != null) {
                        id = AppResources.Id.volume_row;
                        RelativeLayout volumeRow =
                                ViewBindings.findChildViewById(rootView, id);
                        if (volumeRow != null) {
                            // Casts the top view, which must be a ScrollView. A mismatch throws
                            // ClassCastException here, after five lookups, and does not change id.
                            ScrollView scrollView =
                                    (ScrollView) rootView;

                            // Lookups resume with the remaining rows after the scroll view cast.
                            id = AppResources.Id.pitch_row;
                            RelativeLayout pitchRow =
                                    ViewBindings.findChildViewById(rootView, id);
                            if (pitchRow != null) {
                                id = AppResources.Id.divider_row;
                                RelativeLayout dividerRow =
                                        ViewBindings.findChildViewById(rootView, id);
                                if (dividerRow != null) {
                                    id = AppResources.Id.summary_text;
                                    TextView summaryText =
                                            ViewBindings.findChildViewById(rootView, id);
                                    if (summaryText != null) {
                                        id = AppResources.Id.switch_one;
                                        SwitchableSettingView switchOne =
                                                ViewBindings.findChildViewById(rootView, id);
                                        if (switchOne != null) {
                                            id = AppResources.Id.switch_two;
                                            SwitchableSettingView switchTwo =
                                                    ViewBindings.findChildViewById(rootView, id);
                                            if (switchTwo != null) {
                                                id = AppResources.Id.switch_three;
                                                SwitchableSettingView switchThree =
                                                        ViewBindings.findChildViewById(rootView, id);
                                                if (switchThree != null) {
                                                    // Twelfth and last lookup; reaching it means every
                                                    // earlier view was found.
                                                    id = AppResources.Id.switch_four;
                                                    SwitchableSettingView switchFour =
                                                            ViewBindings.findChildViewById(rootView, id);
                                                    if (switchFour != null) {
                                                        // scrollView fills both the root and the public
                                                        // scrollView parameters.
                                                        return new ProgressSettingsBinding(
                                                                scrollView,
                                                                progressFirst,
                                                                progressSecond,
                                                                titleText,
                                                                contentLayout,
                                                                volumeRow,
                                                                scrollView,
                                                                pitchRow,
                                                                dividerRow,
                                                                summaryText,
                                                                switchOne,
                                                                switchTwo,
                                                                switchThree,
                                                                switchFour
                                                        );
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only via a null lookup. For example, if divider_row is missing, seven lookups
        // run, the seventh returns null, id is divider_row, and getResourceName gives its readable
        // name for the message.
        throw new NullPointerException(
                "Missing required view with ID: " +
                        rootView.getResources().getResourceName(id)
        );
    }
}
