/*
 * Builds an instrument chooser from preference screens: one screen of addon entries loaded through
 * AddonLoader and one screen of sixteen subscreens, each with eight consecutive instruments
 * numbered 0 to 127. Each entry is an IDPreference that carries its number; a click passes it to
 * InstrumentSettings.setInstrument, sets RESULT_OK and finishes the activity. InstrumentSettings
 * and AddonLoader come from Koin when the activity object is constructed. Hooks are paused for as
 * long as the screen is started.
 */
package obnotix.android.shared.minipiano.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import org.koin.java.KoinJavaComponent;

import app.addon.AddonLoader;
import app.addon.SampleAddon;
import obnotix.android.shared.di.Hooks;
import obnotix.android.shared.di.Lifecycle;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.helper.UiHelper;

public class InstrumentPreference extends PreferenceActivity {

    /**
     * Resolved from Koin during field initialisation, before onCreate runs.
     */
    InstrumentSettings instrumentSettings = KoinJavaComponent.get(InstrumentSettings.class);
    private PreferenceManager preferenceManager;
    /**
     * Indexed by instrument number, so it needs at least 128 entries; groupNames needs at least
     * 16.
     */
    private String[] instrumentNames;
    private String[] groupNames;

    private AddonLoader instrumentStore = KoinJavaComponent.get(AddonLoader.class);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Create preference screen
         */
        instrumentNames = getResources().getStringArray(R.array.gm_instrument_names);
        groupNames = getResources().getStringArray(R.array.gm_instrument_group_names);
        // Must be set before createGroupScreen runs, since that method creates its subscreens
        // through this manager.
        preferenceManager = getPreferenceManager();
        final PreferenceScreen root = preferenceManager.createPreferenceScreen(this);
        root.setTitle(R.string.instrument_dialog_title);

        final PreferenceScreen customsGroup = preferenceManager.createPreferenceScreen(this);
        customsGroup.setTitle(R.string.special_custom);

        // Addons are loaded each time the screen is built, before getAddons is read.
        instrumentStore.loadAddons();
        for(SampleAddon addon : instrumentStore.getAddons()) {
            final IDPreference p = new IDPreference(this);
            // An addon entry stores its addon index as the id, and that id goes to the same
            // setInstrument as the numbered instruments.
            p.setItemId(addon.getAddonIndex());
            p.setTitle(addon.getName());

            p.setOnPreferenceClickListener(preference -> {
                // The id is read back from the clicked preference rather than taken from the loop
                // variable.
                instrumentSettings.setInstrument(((IDPreference)preference).getItemId());
                /*
                 * Tell caller that we've succesfully selected an instrument
                 */
                setResult(RESULT_OK);
                // Addon entries call only Lifecycle.stop here, while numbered entries call stop
                // and then start before finishing.
                Lifecycle.stop();
                finish();

                return true;
            });

            customsGroup.addPreference(p);
        }

        final PreferenceScreen gmGroup = preferenceManager.createPreferenceScreen(this);
        gmGroup.setTitle(R.string.other_instruments);

        /*
         * Create and add subscreen, one subscreen per group (bass, piano, etc)
         */
        gmGroup.addPreference(createGroupScreen(groupNames[0], 0, 7));
        gmGroup.addPreference(createGroupScreen(groupNames[1], 8, 15));
        gmGroup.addPreference(createGroupScreen(groupNames[2], 16, 23));
        gmGroup.addPreference(createGroupScreen(groupNames[3], 24, 31));
        gmGroup.addPreference(createGroupScreen(groupNames[4], 32, 39));
        gmGroup.addPreference(createGroupScreen(groupNames[5], 40, 47));
        gmGroup.addPreference(createGroupScreen(groupNames[6], 48, 55));
        gmGroup.addPreference(createGroupScreen(groupNames[7], 56, 63));
        gmGroup.addPreference(createGroupScreen(groupNames[8], 64, 71));
        gmGroup.addPreference(createGroupScreen(groupNames[9], 72, 79));
        gmGroup.addPreference(createGroupScreen(groupNames[10], 80, 87));
        gmGroup.addPreference(createGroupScreen(groupNames[11], 88, 95));
        gmGroup.addPreference(createGroupScreen(groupNames[12], 96, 103));
        gmGroup.addPreference(createGroupScreen(groupNames[13], 104, 111));
        gmGroup.addPreference(createGroupScreen(groupNames[14], 112, 119));
        gmGroup.addPreference(createGroupScreen(groupNames[15], 120, 127));

        // The addon group is added first, so it is listed above the numbered groups.
        root.addPreference(customsGroup);
        root.addPreference(gmGroup);
        /*
         * Set preference screen
         */
        setPreferenceScreen(root);
    }

    /**
     * This creates a preference screen group described by the range of instruments,
     * like from instruments 0 through 7, or 8 to 15, etc.
     */
    private PreferenceScreen createGroupScreen(final String title, final int start, final int end) {
        PreferenceScreen result;
        result = preferenceManager.createPreferenceScreen(this);
        result.setTitle(title);

        // The end bound is inclusive: start 8 and end 15 add eight entries.
        for (int instrument = start; instrument <= end; instrument++) {
            addInstrumentPreference(result, instrument);
        }
        return result;
    }

    private void addInstrumentPreference(final PreferenceScreen screen, final int instrument) {
        final IDPreference preference = new IDPreference(this);
        preference.setTitle(instrumentNames[instrument]);
        // The id equals the array index, so the stored instrument is the same number the title was
        // taken from.
        preference.setItemId(instrument);

        preference.setOnPreferenceClickListener(clicked -> {
            /*
             * Set preference value
             */
            instrumentSettings.setInstrument(((IDPreference)clicked).getItemId());
            /*
             * Tell caller that we've succesfully selected an instrument
             */
            setResult(RESULT_OK);
            // The name is looked up from the value read back out of instrumentSettings after
            // setInstrument, not from the clicked id.
            final String instrumentName = UiHelper.getNoteName(InstrumentPreference.this, instrumentSettings.getInstrument());

            Lifecycle.stop();

            final Bundle bundle = new Bundle();
            bundle.putString("instrument_number", "" + instrumentSettings.getInstrument());
            bundle.putString("instrument_name", instrumentName);
            // Lifecycle is stopped and started again before the activity finishes.
            Lifecycle.start();
            finish();
            return true;
        });

        screen.addPreference(preference);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hooks are paused while the screen shows; onStop resumes them.
        Hooks.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches the pause in onStart, so each start of this screen is balanced by one resume
        // when it stops.
        Hooks.resume();
    }
}
