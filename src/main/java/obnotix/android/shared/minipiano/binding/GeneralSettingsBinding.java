/*
 * Inflates the general settings screen, whose top element is a ScrollView, and collects its
 * header, progress bar, title, list layout, four plain settings and five switchable settings into
 * final public fields. inflate runs thirteen ID lookups in a fixed nested order, and each runs
 * only after the previous one found a view. The scroll view is not looked up; it is the inflated
 * top view cast to ScrollView. It fills both root and scrollView. If any lookup returns null, the
 * chain stops and a NullPointerException names the ID still held in id.
 */
package obnotix.android.shared.minipiano.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.visualisation.SettingView;
import obnotix.android.shared.minipiano.visualisation.SwitchableSettingView;

/**
 * Holds the views of the general settings layout.
 */
public final class GeneralSettingsBinding {

    /**
     * Same ScrollView instance as scrollView; getRoot returns it.
     */
    private final ScrollView root;
    public final SettingView settingFirst;
    public final ProgressBar progressBar;
    public final TextView titleText;
    public final RelativeLayout headerLayout;
    /**
     * Not found by ID: it is the top view of the layout itself, cast at construction time.
     */
    public final ScrollView scrollView;
    public final LinearLayout listLayout;
    public final SettingView settingSecond;
    public final SettingView settingThird;
    /**
     * The five switch fields are filled in order one to five; each lookup depends on the previous
     * switch having been found.
     */
    public final SwitchableSettingView switchOne;
    public final SwitchableSettingView switchTwo;
    public final SwitchableSettingView switchThree;
    public final SwitchableSettingView switchFour;
    public final SwitchableSettingView switchFive;
    public final SettingView settingLast;

    /**
     * Parameters are positional. Four share SettingView and five share SwitchableSettingView, so a
     * swapped argument would compile but bind the wrong view.
     */
    private GeneralSettingsBinding(
            ScrollView root,
            SettingView settingFirst,
            ProgressBar progressBar,
            TextView titleText,
            RelativeLayout headerLayout,
            ScrollView scrollView,
            LinearLayout listLayout,
            SettingView settingSecond,
            SettingView settingThird,
            SwitchableSettingView switchOne,
            SwitchableSettingView switchTwo,
            SwitchableSettingView switchThree,
            SwitchableSettingView switchFour,
            SwitchableSettingView switchFive,
            SettingView settingLast
    ) {
        this.root = root;
        this.settingFirst = settingFirst;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.headerLayout = headerLayout;
        this.scrollView = scrollView;
        this.listLayout = listLayout;
        this.settingSecond = settingSecond;
        this.settingThird = settingThird;
        this.switchOne = switchOne;
        this.switchTwo = switchTwo;
        this.switchThree = switchThree;
        this.switchFour = switchFour;
        this.switchFive = switchFive;
        this.settingLast = settingLast;
    }

    /**
     * Returns the top ScrollView, which is the view to place in the screen's hierarchy.
     */
    public ScrollView getRoot() {
        return root;
    }

    /**
     * Takes no parent, unlike most bindings here, so the result has no parent-derived
     * LayoutParams.
     */
    public static GeneralSettingsBinding inflate(
            LayoutInflater inflater
    ) {
        // With a null parent, the inflater does not create LayoutParams from the layout's
        // top-level layout attributes. The returned view is unattached and has no LayoutParams
        // until it is added somewhere.
        final View rootView = inflater.inflate(AppResources.Layout.general_settings, null, false);
        // Updated before each lookup so the exception can report which view was missing.
        int id;

        // First of thirteen nested lookups; the order here decides which missing view is reported
        // when several are absent.
        id = AppResources.Id.setting_first;
        SettingView settingFirst =
                ViewBindings.findChildViewById(rootView, id);
        if (settingFirst != null) {
            id = AppResources.Id.general_progress_bar;
            ProgressBar progressBar =
                    ViewBindings.findChildViewById(rootView, id);
            if (progressBar != null) {
                id = AppResources.Id.general_title_text;
                TextView titleText =
                        ViewBindings.findChildViewById(rootView, id);
                if (titleText != null) {
                    id = AppResources.Id.header_layout;
                    RelativeLayout headerLayout =
                            ViewBindings.findChildViewById(rootView, id);
                    if (headerLayout != null) {
                        // This cast runs only after the first four lookups succeed. It does not
                        // touch id, so a top view that is not a ScrollView throws
                        // ClassCastException rather than the missing-view exception.
                        ScrollView scrollView =
                                (ScrollView) rootView;

                        // Resumes the lookups with the list layout that holds the setting rows.
                        id = AppResources.Id.list_layout;
                        LinearLayout listLayout =
                                ViewBindings.findChildViewById(rootView, id);
                        if (listLayout != null) {
                            id = AppResources.Id.setting_second;
                            SettingView settingSecond =
                                    ViewBindings.findChildViewById(rootView, id);
                            if (settingSecond != null) {
                                id = AppResources.Id.setting_third;
                                SettingView settingThird =
                                        ViewBindings.findChildViewById(rootView, id);
                                if (settingThird != null) {
                                    id = AppResources.Id.general_switch_one;
                                    SwitchableSettingView switchOne =
                                            ViewBindings.findChildViewById(rootView, id);
                                    if (switchOne != null) {
                                        id = AppResources.Id.general_switch_two;
                                        SwitchableSettingView switchTwo =
                                                ViewBindings.findChildViewById(rootView, id);
                                        if (switchTwo != null) {
                                            id = AppResources.Id.general_switch_three;
                                            SwitchableSettingView switchThree =
                                                    ViewBindings.findChildViewById(rootView, id);
                                            if (switchThree != null) {
                                                id = AppResources.Id.general_switch_four;
                                                SwitchableSettingView switchFour =
                                                        ViewBindings.findChildViewById(rootView, id);
                                                if (switchFour != null) {
                                                    id = AppResources.Id.general_switch_five;
                                                    SwitchableSettingView switchFive =
                                                            ViewBindings.findChildViewById(rootView, id);
                                                    if (switchFive != null) {
                                                        // The thirteenth and last lookup; reaching here
                                                        // means all switches and settings before it were
                                                        // found.
                                                        id = AppResources.Id.setting_last;
                                                        SettingView settingLast =
                                                                ViewBindings.findChildViewById(rootView, id);
                                                        if (settingLast != null) {
                                                            // scrollView is passed twice, filling both root and
                                                            // the public scrollView field.
                                                            return new GeneralSettingsBinding(
                                                                    scrollView,
                                                                    settingFirst,
                                                                    progressBar,
                                                                    titleText,
                                                                    headerLayout,
                                                                    scrollView,
                                                                    listLayout,
                                                                    settingSecond,
                                                                    settingThird,
                                                                    switchOne,
                                                                    switchTwo,
                                                                    switchThree,
                                                                    switchFour,
                                                                    switchFive,
                                                                    settingLast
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
        }

        // Reached only through a null lookup. For example, if general_switch_three is absent, nine
        // lookups succeed first, id is general_switch_three, and getResourceName gives its
        // readable name.
        throw new NullPointerException(
                "Missing required view with ID: " +
                        rootView.getResources().getResourceName(id)
        );
    }
}
