/*
 * Inflates the piano settings screen and binds seventeen child views by id: header, mode and size
 * sections, two radio groups with four and three buttons, two custom piano views, a piano section
 * and a footer. The root is a ScrollView and is stored twice, as the private rootView and the
 * public scrollContent, so both refer to the same object. inflate is the only way to get an
 * instance. It resolves ids one after another, and the first missing one stops the chain and is
 * named in an exception.
 */
package obnotix.android.shared.minipiano.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBindings;

import obnotix.android.shared.minipiano.AppResources.Id;
import obnotix.android.shared.minipiano.AppResources.Layout;
import obnotix.android.shared.minipiano.visualisation.MultiOctaveFakeScrollPiano;
import obnotix.android.shared.minipiano.visualisation.ScrollBarPiano;

/** View binding for piano_settings.xml */
public final class PianoSettingsBinding {

    /**
     * The same object as scrollContent; it is private and read through getRootView.
     */
    private final ScrollView rootView;

    public final LinearLayout headerSection;

    public final AppCompatRadioButton modeRadioOne;

    public final AppCompatRadioButton modeRadioTwo;

    public final AppCompatRadioButton modeRadioThree;

    public final AppCompatRadioButton modeRadioFour;

    /**
     * Looked up by its own id, independently of the four mode buttons above it.
     */
    public final RadioGroup modeGroup;

    public final RelativeLayout modeSection;

    public final MultiOctaveFakeScrollPiano fakeScrollPiano;

    public final ScrollBarPiano scrollBarPiano;

    public final LinearLayout keyboardSection;

    public final AppCompatRadioButton sizeRadioOne;

    public final AppCompatRadioButton sizeRadioTwo;

    public final AppCompatRadioButton sizeRadioThree;

    public final RadioGroup sizeGroup;

    public final RelativeLayout pianoSection;

    public final LinearLayout sizeSection;

    /**
     * Holds the root ScrollView itself, not a nested one, because inflate passes the same cast
     * root for this field and for rootView.
     */
    public final ScrollView scrollContent;

    public final TextView footerText;

    /**
     * The parameter order differs from the field order, with scrollContent third and modeSection
     * before keyboardSection; being private, it is called only from inflate, which must follow
     * this order.
     */
    private PianoSettingsBinding(ScrollView rootView, LinearLayout headerSection, ScrollView scrollContent, RelativeLayout modeSection,
                          LinearLayout keyboardSection, AppCompatRadioButton modeRadioOne,
                          AppCompatRadioButton modeRadioTwo, AppCompatRadioButton modeRadioThree,
                          AppCompatRadioButton modeRadioFour, RadioGroup modeGroup,
                          MultiOctaveFakeScrollPiano fakeScrollPiano, ScrollBarPiano scrollBarPiano, RelativeLayout pianoSection,
                          AppCompatRadioButton sizeRadioOne, AppCompatRadioButton sizeRadioTwo,
                          AppCompatRadioButton sizeRadioThree, RadioGroup sizeGroup, LinearLayout sizeSection,
                          TextView footerText) {
        this.rootView = rootView;
        this.headerSection = headerSection;
        this.scrollContent = scrollContent;
        this.modeSection = modeSection;
        this.keyboardSection = keyboardSection;
        this.modeRadioOne = modeRadioOne;
        this.modeRadioTwo = modeRadioTwo;
        this.modeRadioThree = modeRadioThree;
        this.modeRadioFour = modeRadioFour;
        this.modeGroup = modeGroup;
        this.fakeScrollPiano = fakeScrollPiano;
        this.scrollBarPiano = scrollBarPiano;
        this.pianoSection = pianoSection;
        this.sizeRadioOne = sizeRadioOne;
        this.sizeRadioTwo = sizeRadioTwo;
        this.sizeRadioThree = sizeRadioThree;
        this.sizeGroup = sizeGroup;
        this.sizeSection = sizeSection;
        this.footerText = footerText;
    }

    public ScrollView getRootView() {
        return rootView;
    }

    public static PianoSettingsBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root has no container LayoutParams and is not attached;
        // the caller places getRootView into its own hierarchy.
        final View rootView = inflater.inflate(Layout.piano_settings, null, false);

        int id;
        missingId: {
            id = Id.header_section;
            final LinearLayout titleHeaderView = ViewBindings.findChildViewById(rootView, id);
            if (titleHeaderView == null) break missingId;

            // The cast comes after the header lookup, so a missing header_section is reported
            // before a wrong root type would raise ClassCastException.
            final ScrollView scrollView = (ScrollView) rootView;

            id = Id.mode_section;
            final RelativeLayout keyboardModeLayout = ViewBindings.findChildViewById(rootView, id);
            if (keyboardModeLayout == null) break missingId;
            id = Id.keyboard_section;
            // The view with id keyboard_section ends up in the keyboardSection field by way of
            // this local.
            final LinearLayout keyboardModeRow   = ViewBindings.findChildViewById(rootView, id);
            if (keyboardModeRow == null) break missingId;

            // The four mode buttons are checked in order from one to four, so the first absent one
            // is the one named in the exception.
            id = Id.mode_radio_one;
            final AppCompatRadioButton keyboardModeOneRadio   = ViewBindings.findChildViewById(rootView, id);
            if (keyboardModeOneRadio == null) break missingId;
            id = Id.mode_radio_two;
            final AppCompatRadioButton keyboardModeTwoRadio     = ViewBindings.findChildViewById(rootView, id);
            if (keyboardModeTwoRadio == null) break missingId;
            id = Id.mode_radio_three;
            final AppCompatRadioButton keyboardModeThreeRadio = ViewBindings.findChildViewById(rootView, id);
            if (keyboardModeThreeRadio == null) break missingId;
            id = Id.mode_radio_four;
            final AppCompatRadioButton keyboardModeFourRadio = ViewBindings.findChildViewById(rootView, id);
            if (keyboardModeFourRadio == null) break missingId;

            id = Id.mode_group;
            final RadioGroup keyboardModeRadioGroup = ViewBindings.findChildViewById(rootView, id);
            if (keyboardModeRadioGroup == null) break missingId;

            id = Id.fake_scroll_piano;
            // Generic inference casts the found view to MultiOctaveFakeScrollPiano; a view of
            // another class under this id throws ClassCastException rather than being treated as
            // missing.
            final MultiOctaveFakeScrollPiano fakeScrollPianoView = ViewBindings.findChildViewById(rootView, id);
            if (fakeScrollPianoView == null) break missingId;
            id = Id.scroll_bar_piano;
            final ScrollBarPiano scrollBarPianoView             = ViewBindings.findChildViewById(rootView, id);
            if (scrollBarPianoView == null) break missingId;

            id = Id.piano_section;
            final RelativeLayout pianoSectionView    = ViewBindings.findChildViewById(rootView, id);
            if (pianoSectionView == null) break missingId;

            id = Id.size_radio_one;
            final AppCompatRadioButton keyboardSizeOneRadio   = ViewBindings.findChildViewById(rootView, id);
            if (keyboardSizeOneRadio == null) break missingId;
            id = Id.size_radio_two;
            final AppCompatRadioButton keyboardSizeTwoRadio     = ViewBindings.findChildViewById(rootView, id);
            if (keyboardSizeTwoRadio == null) break missingId;
            id = Id.size_radio_three;
            final AppCompatRadioButton keyboardSizeThreeRadio = ViewBindings.findChildViewById(rootView, id);
            if (keyboardSizeThreeRadio == null) break missingId;

            id = Id.size_group;
            final RadioGroup keyboardSizeRadioGroup = ViewBindings.findChildViewById(rootView, id);
            if (keyboardSizeRadioGroup == null) break missingId;

            id = Id.size_section;
            final LinearLayout keyboardSizeRow = ViewBindings.findChildViewById(rootView, id);
            if (keyboardSizeRow == null) break missingId;
            id = Id.footer_text;
            final TextView     footerText  = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) break missingId;

            // scrollView is passed twice, as rootView and as scrollContent; the arguments follow
            // the constructor's parameter order, not the field order.
            return new PianoSettingsBinding(
                    scrollView,
                    titleHeaderView,
                    scrollView,
                    keyboardModeLayout,
                    keyboardModeRow,
                    keyboardModeOneRadio,
                    keyboardModeTwoRadio,
                    keyboardModeThreeRadio,
                    keyboardModeFourRadio,
                    keyboardModeRadioGroup,
                    fakeScrollPianoView,
                    scrollBarPianoView,
                    pianoSectionView,
                    keyboardSizeOneRadio,
                    keyboardSizeTwoRadio,
                    keyboardSizeThreeRadio,
                    keyboardSizeRadioGroup,
                    keyboardSizeRow,
                    footerText
            );
        }
        // Example: if every mode view is found but fake_scroll_piano is absent, id equals
        // Id.fake_scroll_piano, and getResourceName supplies its full package:id/name string for
        // the message.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
