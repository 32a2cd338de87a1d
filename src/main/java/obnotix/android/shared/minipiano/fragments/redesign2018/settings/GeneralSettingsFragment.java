/*
 * Builds the general settings screen. It inflates a binding, connects five switches to stored
 * preferences, and shows the current audio player's name and description in a tappable header. The
 * audio, fullscreen, intro and touch feedback switches get their initial state before their
 * listeners are attached, so loading the screen cannot fire those listeners. The audio switch
 * saves an inverted "disable" flag, changes the backend in PelroFenManager and restarts the
 * sampler on a background task. During the restart the header text is hidden behind a progress bar
 * until refreshPlayerInfo runs again. Static helpers expose the same preference reads to other
 * callers.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import pelrofen.PelroFen;
import pelrofen.PelroFenManager;
import pelrofen.Player;

import org.koin.java.KoinJavaComponent;

import obnotix.android.shared.di.Lifecycle;
import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.about.AboutActivity;
import obnotix.android.shared.minipiano.binding.GeneralSettingsBinding;
import obnotix.android.shared.minipiano.customization.Customization;
import obnotix.android.shared.minipiano.customization.NavigationTarget;
import obnotix.android.shared.minipiano.helper.UiHelper;
import obnotix.android.shared.minipiano.helper.review.ReviewManager;
import obnotix.android.shared.minipiano.navigation.PianoNavigator;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.visualisation.SwitchableSettingView;
import obnotix.android.shared.visualpiano.PianoSettings;

public class GeneralSettingsFragment extends BaseSettingsFragment {
    /**
     * These are resolved from the global Koin container as soon as an instance is constructed, so
     * a definition for each type must exist before the fragment is created.
     */
    private PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);
    private ReviewManager reviewManager = KoinJavaComponent.get(ReviewManager.class);
    private Customization customization = KoinJavaComponent.get(Customization.class);
    @NonNull private PianoNavigator navigator = KoinJavaComponent.get(PianoNavigator.class);

    /**
     * These views are assigned only in onCreateView. refreshPlayerInfo and AudioRestartTask use
     * them, so neither may run before the view has been created.
     */
    SwitchableSettingView keepScreenOnSwitch;
    SwitchableSettingView aaudioSwitch;
    SwitchableSettingView touchFeedbackSwitch;
    SwitchableSettingView introSwitch;
    SwitchableSettingView fullscreenSwitch;
    ProgressBar progressBar;
    TextView playerInfoText;
    ViewGroup playerInfoContainer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        GeneralSettingsBinding binding = GeneralSettingsBinding.inflate(LayoutInflater.from(getContext()));
        View view = binding.getRoot();

        // The binding names are positional and say nothing about the setting, so this mapping
        // alone decides which switch controls which preference.
        fullscreenSwitch = binding.switchFive;
        keepScreenOnSwitch = binding.switchOne;
        aaudioSwitch = binding.switchTwo;
        introSwitch = binding.switchFour;
        touchFeedbackSwitch = binding.switchThree;

        // Unlike the other switches, this listener is attached before the initial setChecked
        // below, so loading the stored value can pass straight back through setKeepScreenOn.
        keepScreenOnSwitch.setOnCheckedChangeListener((buttonView, checked) -> {
            preferences.setKeepScreenOn(checked);
        });

        playerInfoContainer = binding.headerLayout;
        playerInfoText = binding.titleText;
        progressBar = binding.progressBar;

        // Tapping the header reads the player name and description again without restarting
        // anything.
        playerInfoContainer.setOnClickListener(v -> refreshPlayerInfo());

        // From here to the end of the method this local shadows the PianoPreferences field, which
        // is why later code reaches the field through this.preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // If nothing is stored yet, keep-screen-on defaults to enabled.
        if (preferences.getBoolean(getString(AppResources.StringResources.key_keep_screen_on), true)) {
            keepScreenOnSwitch.setChecked(true);
        }
        else {
            keepScreenOnSwitch.setChecked(false);
        }

        // The stored flag means "disabled", so the switch shows its inverse. With no key stored,
        // getBoolean returns false and the switch is on.
        if (!preferences.getBoolean(getString(AppResources.StringResources.key_disable_aaudio), false)) {
            this.aaudioSwitch.setChecked(true);
        }
        else {
            this.aaudioSwitch.setChecked(false);
        }

        if (isFullscreenEnabled(getContext())) {
            fullscreenSwitch.setChecked(true);
        }
        else {
            fullscreenSwitch.setChecked(false);
        }

        refreshPlayerInfo();

        // AAudio vs OpenSL ES
        this.aaudioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // The inverse is written to keep the "disable" meaning: turning the switch off
                // stores true, which isAAudioEnabled later reads as false.
                preferences.edit().putBoolean(getString(AppResources.StringResources.key_disable_aaudio), !isChecked).apply();

                // The backend choice and the useOpenSLES flag are both set before the task starts,
                // so the background reinit sees the new selection.
                PelroFenManager.setBackend(isChecked ? PelroFen.AudioBackend.AAudio : PelroFen.AudioBackend.OpenSLES);
                PelroFenManager.useOpenSLES = !isChecked;
                new AudioRestartTask().execute();
            }
        });

        // Only visibility changes here; the hidden switch still gets its checked state and its
        // listener.
        if (!reviewManager.shouldShowFullscreenOption()) {
            this.fullscreenSwitch.setVisibility(View.GONE);
        }

        this.fullscreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // This key is a literal, not a string resource like the others.
                // isFullscreenEnabled reads the same literal, so both must change together.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                        .putBoolean("key_fullscreen", isChecked).apply();

                Activity activity = getActivity();
                // Immersive mode is turned off only when the host is PianoSettingsActivity; with
                // any other host only the preference and Lifecycle.start() take effect.
                if (activity instanceof PianoSettingsActivity) {
                    Activity a = (PianoSettingsActivity)activity;
                    if (a != null) {
                        Window window = a.getWindow();
                        if (window != null) {
                            UiHelper.setImmersive(window, false);
                        }
                    }
                }

                Lifecycle.start();
            }
        });

        // Instrument intro
        this.introSwitch.setChecked(isInstrumentIntroEnabled(getContext()));
        this.introSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setInstrumentIntroEnabled(getContext(), isChecked);
            }
        });

        // touch feedback
        boolean enabled = this.preferences.isTouchFeedbackEnabled();
        touchFeedbackSwitch.setChecked(enabled);
        touchFeedbackSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.preferences.setTouchFeedbackEnabled(isChecked);
        });

        // The rate entry is shown only for two exact package names; any other package hides it.
        boolean rateVisibility = false;
        if (requireContext().getPackageName().equals("example.android.minipiano")) {
            rateVisibility = true;
        }
        if (requireContext().getPackageName().equals("example.android.keychord_lite")) {
            rateVisibility = true;
        }

        binding.settingFirst.setVisibility(rateVisibility ? View.VISIBLE : View.GONE);
        binding.settingFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PianoNavigator navigator1 = KoinJavaComponent.get(PianoNavigator.class);
                navigator1.navigate(NavigationTarget.PianoSettingsMenu);
            }
        });

        binding.settingLast.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), AboutActivity.class));
        });

        // For the China customization the extra list is made visible and its two rows get click
        // listeners.
        if (customization.isChina()) {
            binding.listLayout.setVisibility(View.VISIBLE);
            binding.settingSecond.setOnClickListener(v -> {
                Activity activity = getActivity();
            });
            binding.settingThird.setOnClickListener(v -> {
                Activity activity = getActivity();
            });
        }

        return view;
    }

    /**
     * The stored value always wins. With no key stored, the default is true unless the review
     * manager offers the option, in which case its own isFullscreenEnabled decides. Example: no
     * key stored, option offered, manager returns false, so the result is false.
     */
    public static boolean isFullscreenEnabled(Context context) {
        boolean defaultValue = true;

        ReviewManager reviewManager = KoinJavaComponent.get(ReviewManager.class);
        if (reviewManager != null && reviewManager.shouldShowFullscreenOption()) {
            defaultValue = reviewManager.isFullscreenEnabled();
        }

        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_fullscreen", defaultValue);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * This returns the inverse of the stored "disable" flag, so a missing key means AAudio is
     * enabled.
     */
    public static boolean isAAudioEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return !preferences.getBoolean(context.getString(AppResources.StringResources.key_disable_aaudio), false);
    }

    /**
     * With nothing stored, the instrument intro counts as enabled.
     */
    public static boolean isInstrumentIntroEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getString(AppResources.StringResources.key_instrument_intro), true);
    }

    private static void setInstrumentIntroEnabled(Context context, boolean enabled) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(context.getString(AppResources.StringResources.key_instrument_intro), enabled).apply();
    }

    /**
     * This runs on the UI thread from three places: onCreateView, a header tap and onPostExecute
     * of the restart task. It clears the progress bar and shows the text as "name: description"
     * from the player returned by initSampler.
     */
    private void refreshPlayerInfo() {
        progressBar.setVisibility(View.GONE);
        PelroFen manager = PelroFenManager.initSampler(getContext());
        Player player = manager.getPlayer();
        String backendTitle = player.getName();
        String latencyStr = player.getDescription();
        playerInfoText.setText(backendTitle + ": " + latencyStr);
        playerInfoText.setVisibility(View.VISIBLE);
    }

    /**
     * Only doInBackground runs off the main thread. onPreExecute swaps the header text for the
     * progress bar, and onPostExecute swaps it back through refreshPlayerInfo.
     */
    private final class AudioRestartTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            playerInfoText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PelroFenManager.reinitSampler(getContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            refreshPlayerInfo();
        }
    }

    /**
     * Copies the max touch count and the animation flag from PianoPreferences into the static
     * fields of PianoSettings, which any reader of those fields then sees.
     */
    public static void applyVisualPianoSettings() {
        PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);
        PianoSettings.maxTouches = preferences.getMaxTouches();
        PianoSettings.enableAnimation = preferences.isAnimationEnabled();
    }

    @Override
    public String getTitle() {
        return "GeneralSettings";
    }

}
