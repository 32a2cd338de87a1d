/*
 * Settings screen that ties the label, accidental, octave-number, debug, haptics, animation and
 * full-scale controls to PianoPreferences and copies those preferences into the static
 * PianoSettings fields the piano reads. onCreateView attaches every listener, builds one radio
 * button per NoteLabelType, adds or reuses the transpose and tuning child fragments, and only then
 * sets the initial checked states from the stored preferences. Each listener writes its preference
 * and most then call applyPianoSettings, which is static and rereads everything from
 * PianoPreferences. It also runs again from onPause. Changing full scale offers to relaunch the
 * app through PhoenixActivity.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.koin.java.KoinJavaComponent;

import com.jakewharton.processphoenix.PhoenixActivity;

import pelrofen.PelroFenManager;
import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.binding.SettingsBinding;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.notation.NotationText;
import obnotix.android.shared.visualpiano.PianoSettings;
import obnotix.android.shared.visualpiano.implementations.pianos.TouchPiano;
import obnotix.music.harmony.NoteRangeBuilder;
import obnotix.music.theory.Accidental;
import obnotix.music.theory.Note;
import obnotix.music.theory.NumberingScheme.NoteLabelType;

public class LabelSettingsFragment extends BaseSettingsFragment
{
    /*
    Properties
     */
    private SettingsBinding binding;
    /**
     * Resolved from Koin when the fragment instance is created, so it is available before
     * onCreateView runs.
     */
    private PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);

    /**
     * Assigned in onCreateView before its first updateSummaries call; updateSummaries dereferences
     * both child fragments without a null check.
     */
    TransposeSettingsFragment transposeFragment;
    TuningFragment tuningFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // The binding is replaced on every view creation, so listeners always refer to the current
        // views.
        this.binding = SettingsBinding.inflate(inflater, container);
        // Index 1 of settings_titles is this screen's title.
        this.binding.titleText.setText(getResources().getStringArray(AppResources.Array.settings_titles)[1]);

        RadioButton sharpRadioButton = this.binding.soundRadio;
        sharpRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) this.preferences.setAccidental(Accidental.SHARP);
            // Runs whether the button became checked or unchecked, so moving between accidental
            // buttons calls applyPianoSettings for both buttons.
            applyPianoSettings();
        });
        sharpRadioButton.setText(getContext().getResources().getStringArray(AppResources.Array.accidental_names)[0]);

        RadioButton flatRadioButton = this.binding.themeRadioTwo;
        flatRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) this.preferences.setAccidental(Accidental.FLAT);
            applyPianoSettings();
        });
        flatRadioButton.setText(getContext().getResources().getStringArray(AppResources.Array.accidental_names)[1]);

        RadioButton bothRadioButton = this.binding.themeRadioOne;
        bothRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) this.preferences.setAccidental(Accidental.NATURAL);
            applyPianoSettings();
        });

        /* Create two-word label */
        final Resources resources = getContext().getResources();
        // The combined button shows the first two accidental names joined by ", ", the same
        // strings shown on the sharp and flat buttons.
        String twoWord = resources.getStringArray(AppResources.Array.accidental_names)[0] +
                        ", " +
                         resources.getStringArray(AppResources.Array.accidental_names)[1];
        bothRadioButton.setText(twoWord);

        // The plain texts are read back after they are set so that all three labels go through the
        // same NotationText conversion.
        CharSequence flatText = flatRadioButton.getText();
        CharSequence sharpText = sharpRadioButton.getText();
        CharSequence naturalText = bothRadioButton.getText();

        // Each label is rewritten by replaceAccidentals and then wrapped in spans by
        // withAccidentalSpans, and the SpannableString replaces the plain text.
        SpannableString flatLabel = NotationText.withAccidentalSpans(getContext(), NotationText.replaceAccidentals(flatText.toString(), false));
        SpannableString sharpLabel = NotationText.withAccidentalSpans(getContext(), NotationText.replaceAccidentals(sharpText.toString(), false));
        SpannableString naturalLabel = NotationText.withAccidentalSpans(getContext(), NotationText.replaceAccidentals(naturalText.toString(), false));

        flatRadioButton.setText(flatLabel);
        sharpRadioButton.setText(sharpLabel);
        bothRadioButton.setText(naturalLabel);

        // switchD stays enabled while either label switch is on; it is disabled only when this
        // switch and darkModeSwitch are both off.
        this.binding.switchE.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) setLabelEnabled(true);
            else if (!binding.darkModeSwitch.isChecked())
                setLabelEnabled(false);
            showDivider();
            this.preferences.setShowLabels(isChecked);
            applyPianoSettings();
        });

        SwitchCompat switchCompat = this.binding.darkModeSwitch;
        // Besides storing the black-key preference, this switch shows generalSection when on and
        // hides it when off.
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
            {
                binding.generalSection.setVisibility(View.VISIBLE);
                setLabelEnabled(true);
            } else
            {
                binding.generalSection.setVisibility(View.GONE);
            }
            this.preferences.setShowBlackKeyLabels(isChecked);
            if (!isChecked && !binding.switchE.isChecked()) {
                setLabelEnabled(false);
            }
            showDivider();
            applyPianoSettings();
        });

        this.binding.switchD.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            this.preferences.setShowOctaveNumbers(isChecked);
            applyPianoSettings();
        });

        // Tapping the row toggles the switch, which then runs the listener above.
        binding.displaySection.setOnClickListener((View v) -> {
            switchCompat.toggle();
        });

        this.binding.switchC.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.preferences.setDebugOverlay(isChecked);
            applyPianoSettings();
        });

        this.binding.switchF.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // The guard makes the initial setChecked from the stored value a no-op here, so the
            // restart dialog appears only when the user actually changes the setting.
            if (preferences.isFullScale() != isChecked)
            {
                preferences.setFullScale(isChecked);
                applyPianoSettings();

                Context context = this.getContext();

                // The fragment may be detached by the time the callback runs, and then no dialog
                // is shown.
                if (context != null)
                {
                    new AlertDialog.Builder(context)
                            .setTitle(
                                    AppResources.StringResources.restart_prompt
                            )
                            .setPositiveButton(
                                    AppResources.StringResources.restart,
                                    (dialog, which) -> restart(context)
                            )
                            .setNegativeButton(android.R.string.cancel, null)
                            .create()
                            .show();
                }

            }
        });

        // One radio button is created for each label type, and the label type is stored as its
        // tag.
        for (NoteLabelType labelType : NoteLabelType.values())
        {
            ArrayList<CharSequence> keys = new ArrayList<>();
            // Only natural notes from C4 to B4 are kept. MIDI labels come from the note itself,
            // which includes its octave, while the other types come from the letter alone. For
            // example, MIDI text is "MIDI: " followed by the labels joined with " - ".
            for (Note key : NoteRangeBuilder.buildRange(Note.parse("C4"), Note.parse("B4")))
            {
                if (key.getSpelling().getAccidental() == Accidental.NATURAL)
                {
                    if (labelType == NoteLabelType.MIDI)
                    {
                        keys.add(key.labelFor(labelType));
                    } else
                    {
                        keys.add(key.getSpelling().getLetter().labelFor(labelType));
                    }
                }

            }

            String prefix = (labelType == NoteLabelType.MIDI)
                    ? "MIDI: "
                    : "";
            // attachToRoot is false so the button can be cast, tagged and given its text before
            // addView.
            RadioButton radioButton =
                    (RadioButton) inflater
                            .inflate(
                                    AppResources.Layout.label_type_radio_button,
                                    binding.soundGroup,
                                    false
                            );

            radioButton.setTag(labelType);
            radioButton.setText(
                    prefix + StringUtils.join(keys, " - ")
            );

            binding.soundGroup.addView(radioButton);

            // The initial check runs before the listener is attached, so building the list neither
            // writes the preference nor calls updateSummaries. updateSummaries needs
            // transposeFragment, which is not created until later in this method.
            if (this.preferences.getLabelType() == labelType)
                radioButton.setChecked(true);

            // Only the newly checked button acts. It writes the type, pushes settings and
            // refreshes the summaries that depend on the label type.
            radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked)
                {
                    this.preferences.setLabelType(labelType);
                    applyPianoSettings();
                    this.updateSummaries();
                }
            });
        }
        // Child fragments restored with this one (after recreation or from the back stack) are
        // reused; new ones are added only where none is held.
        final FragmentManager fm = this.getChildFragmentManager();

        // frame_a and frame_b each hold at most one child; findFragmentById returns any restored
        // instance, so a recreation does not stack duplicates.
        this.transposeFragment = (TransposeSettingsFragment) fm.findFragmentById(AppResources.Id.frame_a);
        if (this.transposeFragment == null) {
            this.transposeFragment = new TransposeSettingsFragment();
            // The commit is asynchronous, but the field is assigned at once, so updateSummaries
            // below can use the object before its view exists.
            fm.beginTransaction()
              .add(
                  AppResources.Id.frame_a,
                  this.transposeFragment
              )
              .commit();
        }

        this.tuningFragment = (TuningFragment) fm.findFragmentById(AppResources.Id.frame_b);
        if (this.tuningFragment == null) {
            this.tuningFragment = new TuningFragment();
            fm.beginTransaction()
              .add(
                  AppResources.Id.frame_b,
                  this.tuningFragment
              )
              .commit();
        }

        // Haptics and animation only write preferences here; applyPianoSettings picks up haptics
        // on its next run.
        this.binding.switchA.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.preferences.setEnableHaptics(isChecked);
        });

        this.binding.switchB.setOnCheckedChangeListener((button, isChecked) -> {
            this.preferences.setAnimationEnabled(isChecked);
        });

        // These initial states are set after the listeners are attached. A setChecked that changes
        // a control's state fires its listener, which writes the same value back and may call
        // applyPianoSettings.
        if (this.preferences.isShowOctaveNumbers())
        {
            this.binding.switchD.setChecked(true);
        } else
        {
            this.binding.switchD.setChecked(false);
        }

        // If the stored accidental is none of the three, no accidental button is checked.
        if (this.preferences.getAccidental() == Accidental.SHARP)
        {
            this.binding.soundRadio.setChecked(true);
        } else if (this.preferences.getAccidental() == Accidental.FLAT)
        {
            this.binding.themeRadioTwo.setChecked(true);
        } else if (this.preferences.getAccidental() == Accidental.NATURAL)
        {
            this.binding.themeRadioOne.setChecked(true);
        }

        if (this.preferences.isShowLabels())
        {
            this.binding.switchE.setChecked(true);
        } else
        {
            this.binding.switchE.setChecked(false);
        }

        if (this.preferences.isShowBlackKeyLabels())
        {
            binding.darkModeSwitch.setChecked(true);
        } else
        {
            binding.darkModeSwitch.setChecked(false);
        }

        // Initial check of switchF is harmless because its listener skips equal values.
        binding.switchC.setChecked(this.preferences.isDebugOverlay());
        binding.switchA.setChecked(this.preferences.isEnableHaptics());
        binding.switchB.setChecked(this.preferences.isAnimationEnabled());
        binding.switchF.setChecked(this.preferences.isFullScale());

        binding.soundSection.setVisibility(View.VISIBLE);

        // Both child fragments are assigned by this point, so the null-unsafe accesses in
        // updateSummaries hold.
        this.updateSummaries();
        return this.binding.getRootView();
    }

    /**
     * The switchC title shows MIDI note 60 labelled in the current label type, for example the C4
     * label under the chosen scheme. The transpose list reloads only once its adapter exists, and
     * the tuning fragment is refreshed unconditionally.
     */
    private void updateSummaries()
    {
        this.binding.switchC.setTitle(
                String.format(
                        getString(AppResources.StringResources.note_label_title_format),
                        Note.ofMidi(60, Accidental.SPELLING_ORDER).labelFor(preferences.getLabelType())
                )
        );

        final TransposeSettingsFragment transposeSettings = this.transposeFragment;
        if (transposeSettings.adapter != null) transposeSettings.adapter.reload();

        this.tuningFragment.refresh();
    }

    /**
     * Only the octave-number switch depends on labels being visible.
     */
    private void setLabelEnabled(boolean enable)
    {
        this.binding.switchD.setEnabled(enable);
    }

    private void showDivider()
    {
        // Called after each label-switch change; it sets the same VISIBLE state as onCreateView.
        this.binding.soundSection.setVisibility(View.VISIBLE);
    }

    @Override
    public final String getScreenName()
    {
        return "LabelSettings";
    }

    /**
     * Static and self-contained: it fetches PianoPreferences from Koin on each call, so it works
     * without a fragment instance. It overwrites the static fields of both PianoSettings classes
     * and then hands off to GeneralSettingsFragment.
     */
    public static void applyPianoSettings()
    {
        PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);

        // When black-key labels and labels are both off, only the key type changes. showBlackKeyLabels and
        // showLabels keep whatever values they last had.
        if (preferences.isShowBlackKeyLabels() || preferences.isShowLabels())
        {
            // Labelled keys are chosen when either kind of label is on. For example, black-key
            // labels on and white labels off still selects HighResWithNoteLabels, with showLabels
            // false.
            obnotix.android.shared.minipiano.PianoSettings.touchPianoType = TouchPiano.KeyType.HighResWithNoteLabels;
            PianoSettings.showBlackKeyLabels = preferences.isShowBlackKeyLabels();
            PianoSettings.showLabels = preferences.isShowLabels();
        }
        else
        {
            obnotix.android.shared.minipiano.PianoSettings.touchPianoType = TouchPiano.KeyType.HighRes;
        }

        // Octave numbers are copied on every call, whether or not labels are shown.
        PianoSettings.showOctaveNumbers = preferences.isShowOctaveNumbers();

        // NATURAL (both spellings) uses the sharp note set and shows both spellings. SHARP or FLAT
        // uses its own set with one spelling.
        if (preferences.getAccidental() == Accidental.NATURAL)
        {
            PianoSettings.defaultNoteSet = Accidental.SHARP;
            PianoSettings.showBothSpellings = true;
        }
        else
        {
            // SHARP or FLAT is copied directly as the note set.
            PianoSettings.defaultNoteSet = preferences.getAccidental();
            PianoSettings.showBothSpellings = false;
        }

        PianoSettings.labelType = preferences.getLabelType();
        PianoSettings.debugOverlay = preferences.isDebugOverlay();

        PianoSettings.enableHaptics = preferences.isEnableHaptics();
        // Inverted: full scale on means compact scale off.
        PianoSettings.useCompactScale = !preferences.isFullScale();
        GeneralSettingsFragment.applyVisualPianoSettings();

        try
        {
            // The audio backend and fast-mixer flag are set on a new thread, so this method does
            // not wait for them. Failures inside the thread are logged, and the outer catch logs
            // any failure to start the thread.
            Thread thread = new Thread(() ->
            {
                try
                {
                    PelroFenManager.setBackend(preferences.getBackend());
                    PelroFenManager.setFastMixer(preferences.isFastMixer());
                } catch (Throwable t)
                {
                    Reporter.logThrowable(t);
                }
            });

            thread.start();
        }catch (Throwable t)
        {
            Reporter.logThrowable(t);
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Reapplies on leaving the screen, including settings such as animation whose listeners do
        // not call it.
        applyPianoSettings();
    }

    /*
    Relaunches the app's launch activity in a fresh process via PhoenixActivity
     */
    private static void restart(Context context)
    {
        // Picks the TV launch intent when the device reports the leanback feature and falls back
        // to the normal launcher intent otherwise. It throws if neither exists.
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent;
        if (packageManager.hasSystemFeature("android.software.leanback"))
        {
            launchIntent = packageManager.getLeanbackLaunchIntentForPackage(packageName);
        } else
        {
            launchIntent = null;
        }
        if (launchIntent == null)
        {
            launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        }
        if (launchIntent == null)
        {
            throw new IllegalStateException("Unable to determine default activity for " + packageName
                    + ". Does an activity specify the DEFAULT category in its intent filter?");
        }
        Intent[] intents = new Intent[] { launchIntent };
        // NEW_TASK with CLEAR_TASK makes the relaunched activity start a fresh task.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Intent restartIntent = new Intent(context, PhoenixActivity.class);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PhoenixActivity reads these extras: the intents to start and the current process id.
        restartIntent.putParcelableArrayListExtra("phoenix_restart_intents", new ArrayList<>(Arrays.asList(intents)));
        restartIntent.putExtra("phoenix_main_process_pid", android.os.Process.myPid());
        // Requires a live Context; the dialog callback passes the one captured when the dialog was
        // built.
        context.startActivity(restartIntent);
    }
}
