/*
 * Binds two switches to PianoPreferences and writes each change straight away; the dual-mode
 * switch stays enabled only while two keyboards is on. The initial states are set before the
 * listeners are attached, so restoring them writes nothing back.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import org.koin.java.KoinJavaComponent;

import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;

/**
 * Third page of the instrument settings: how the two instruments are played. Two keyboards give
 * each instrument its own keyboard; dual mode layers both instruments on every key.
 */
public final class AdvancedSettingsFragment extends Fragment {
    /**
     * Resolved when the fragment is constructed, so Koin must be started before this page is
     * created.
     */
    private final PianoPreferences preferences = KoinJavaComponent.get(PianoPreferences.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.advanced_settings, container, false);
        SwitchCompat twoKeyboards = view.findViewById(R.id.two_keyboards_switch);
        SwitchCompat dualMode = view.findViewById(R.id.dual_mode_switch);
        twoKeyboards.setChecked(preferences.isTwoKeyboardsEnabled());
        dualMode.setChecked(preferences.isDualModeEnabled());
        // Dual mode only matters while two keyboards are on.
        dualMode.setEnabled(twoKeyboards.isChecked());
        // Turning two keyboards off only disables the dual switch; the stored dual-mode value is
        // kept as it was.
        twoKeyboards.setOnCheckedChangeListener((button, isChecked) -> {
            preferences.setTwoKeyboardsEnabled(isChecked);
            dualMode.setEnabled(isChecked);
        });
        dualMode.setOnCheckedChangeListener((button, isChecked) -> preferences.setDualModeEnabled(isChecked));
        return view;
    }
}
