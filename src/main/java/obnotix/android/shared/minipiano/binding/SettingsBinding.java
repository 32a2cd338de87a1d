/*
 * Inflates the settings screen and binds eighteen child views by id: sections, a dark mode switch,
 * theme and sound radio controls, six SwitchableSettingView rows, two frames and a title. The root
 * ScrollView is stored twice, as rootView and contentScroll. inflate resolves each id in a fixed
 * order and reports the first missing one through an exception naming its resource, so after a
 * successful call no public field is null.
 */
package obnotix.android.shared.minipiano.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import obnotix.android.shared.minipiano.AppResources.Id;
import obnotix.android.shared.minipiano.AppResources.Layout;
import obnotix.android.shared.minipiano.visualisation.SwitchableSettingView;

/** View binding for settings.xml */
public final class SettingsBinding {

    /**
     * The same ScrollView as contentScroll; it is private and read through getRootView.
     */
    private final ScrollView rootView;

    public final SwitchableSettingView switchA;

    public final SwitchableSettingView switchB;

    public final SwitchCompat darkModeSwitch;

    public final SwitchableSettingView switchC;

    public final SwitchableSettingView switchD;

    public final AppCompatRadioButton themeRadioOne;

    public final AppCompatRadioButton themeRadioTwo;

    public final RadioGroup soundGroup;

    /**
     * Looked up by its own id, separately from soundGroup.
     */
    public final AppCompatRadioButton soundRadio;

    public final SwitchableSettingView switchE;

    public final SwitchableSettingView switchF;

    public final RelativeLayout soundSection;

    public final RelativeLayout displaySection;

    public final LinearLayout volumeSection;

    public final FrameLayout frameA;

    public final FrameLayout frameB;

    /**
     * Not a nested view: inflate passes the root itself here.
     */
    public final ScrollView contentScroll;

    public final LinearLayout generalSection;

    public final TextView titleText;

    /**
     * Values are assigned by name, so this parameter order, which differs from the field order,
     * matters only to the single call in inflate.
     */
    private SettingsBinding(ScrollView rootView, LinearLayout generalSection, RelativeLayout displaySection,
                           SwitchCompat darkModeSwitch, AppCompatRadioButton themeRadioOne,
                           AppCompatRadioButton themeRadioTwo, TextView titleText, RelativeLayout soundSection,
                           LinearLayout volumeSection, RadioGroup soundGroup, ScrollView contentScroll,
                           AppCompatRadioButton soundRadio, SwitchableSettingView switchA,
                           SwitchableSettingView switchB, SwitchableSettingView switchC, SwitchableSettingView switchD,
                           SwitchableSettingView switchE, SwitchableSettingView switchF,
                           FrameLayout frameA, FrameLayout frameB) {
        this.rootView = rootView;
        this.generalSection = generalSection;
        this.displaySection = displaySection;
        this.darkModeSwitch = darkModeSwitch;
        this.themeRadioOne = themeRadioOne;
        this.themeRadioTwo = themeRadioTwo;
        this.titleText = titleText;
        this.soundSection = soundSection;
        this.volumeSection = volumeSection;
        this.soundGroup = soundGroup;
        this.contentScroll = contentScroll;
        this.soundRadio = soundRadio;
        this.switchA = switchA;
        this.switchB = switchB;
        this.switchC = switchC;
        this.switchD = switchD;
        this.switchE = switchE;
        this.switchF = switchF;
        this.frameA = frameA;
        this.frameB = frameB;
    }

    public ScrollView getRootView() {
        return rootView;
    }

    public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // parent only supplies LayoutParams; with attachToRoot false the screen is not added, and
        // the caller attaches getRootView itself. A null parent is accepted by LayoutInflater and
        // yields no container LayoutParams.
        final View rootView = inflater.inflate(Layout.settings, parent, false);

        int id;
        // Each step sets id before its lookup, so a break leaves id naming the view that was not
        // found; the statements after the block depend on this.
        missingId: {
            // The view with id header_section is bound to the generalSection field.
            id = Id.header_section;
            final LinearLayout headerSection = ViewBindings.findChildViewById(rootView, id);
            if (headerSection == null) break missingId;
            id = Id.display_section;
            final RelativeLayout displaySection   = ViewBindings.findChildViewById(rootView, id);
            if (displaySection == null) break missingId;
            id = Id.dark_mode_switch;
            // The found view is cast to SwitchCompat through the generic return type, so a
            // different widget under this id throws ClassCastException.
            final SwitchCompat       darkModeSwitch           = ViewBindings.findChildViewById(rootView, id);
            if (darkModeSwitch == null) break missingId;

            id = Id.theme_radio_one;
            final AppCompatRadioButton themeRadioOne  = ViewBindings.findChildViewById(rootView, id);
            if (themeRadioOne == null) break missingId;
            id = Id.theme_radio_two;
            final AppCompatRadioButton themeRadioTwo  = ViewBindings.findChildViewById(rootView, id);
            if (themeRadioTwo == null) break missingId;

            // title_text must be a TextView.
            id = Id.title_text;
            final TextView  titleText  = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) break missingId;

            id = Id.sound_section;
            final RelativeLayout soundSection     = ViewBindings.findChildViewById(rootView, id);
            if (soundSection == null) break missingId;
            id = Id.volume_section;
            final LinearLayout   volumeSection = ViewBindings.findChildViewById(rootView, id);
            if (volumeSection == null) break missingId;

            id = Id.sound_group;
            final RadioGroup soundRadioGroup  = ViewBindings.findChildViewById(rootView, id);
            if (soundRadioGroup == null) break missingId;

            // The root cast comes after the sound_group check, so a missing id among the first
            // nine lookups is reported before a non-ScrollView root would fail here.
            final ScrollView     scrollView = (ScrollView) rootView;
            id = Id.sound_radio;
            final AppCompatRadioButton soundRadio   = ViewBindings.findChildViewById(rootView, id);
            if (soundRadio == null) break missingId;

            // The six SwitchableSettingView rows are checked from a to f, and the first missing
            // one is the one named.
            id = Id.switch_a;
            final SwitchableSettingView switchableSettingViewA = ViewBindings.findChildViewById(rootView, id);
            if (switchableSettingViewA == null) break missingId;
            id = Id.switch_b;
            final SwitchableSettingView switchableSettingViewB = ViewBindings.findChildViewById(rootView, id);
            if (switchableSettingViewB == null) break missingId;
            id = Id.switch_c;
            final SwitchableSettingView switchableSettingViewC = ViewBindings.findChildViewById(rootView, id);
            if (switchableSettingViewC == null) break missingId;
            id = Id.switch_d;
            final SwitchableSettingView switchableSettingViewD = ViewBindings.findChildViewById(rootView, id);
            if (switchableSettingViewD == null) break missingId;
            id = Id.switch_e;
            final SwitchableSettingView switchableSettingViewE = ViewBindings.findChildViewById(rootView, id);
            if (switchableSettingViewE == null) break missingId;
            id = Id.switch_f;
            final SwitchableSettingView switchableSettingViewF = ViewBindings.findChildViewById(rootView, id);
            if (switchableSettingViewF == null) break missingId;

            // The frames are the last lookups, so a missing frame is reported only when every
            // earlier view exists.
            id = Id.frame_a;
            final FrameLayout    frameA       = ViewBindings.findChildViewById(rootView, id);
            if (frameA == null) break missingId;
            id = Id.frame_b;
            final FrameLayout    frameB   = ViewBindings.findChildViewById(rootView, id);
            if (frameB == null) break missingId;

            // scrollView fills both the rootView and contentScroll parameters.
            return new SettingsBinding(
                    scrollView,
                    headerSection,
                    displaySection,
                    darkModeSwitch,
                    themeRadioOne,
                    themeRadioTwo,
                    titleText,
                    soundSection,
                    volumeSection,
                    soundRadioGroup,
                    scrollView,
                    soundRadio,
                    switchableSettingViewA,
                    switchableSettingViewB,
                    switchableSettingViewC,
                    switchableSettingViewD,
                    switchableSettingViewE,
                    switchableSettingViewF,
                    frameA,
                    frameB
            );
        }
        // Example: if switch_a through switch_c exist but switch_d does not, the break leaves id
        // as Id.switch_d, and the message carries that id's full resource name.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
