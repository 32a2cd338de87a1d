/*
 * Builds the list of SampleAddon objects from five parallel string-array resources in the package
 * of the Context given to the constructor. The constructor loads at once, and loadAddons can be
 * called again to replace the list with a new one. Entry i of each array describes addon i. The
 * three delay arrays hold comma-separated numbers, which parseLongArray turns into long arrays.
 * Any failure is logged, and the addons built before it stay in the list.
 */
package app.addon;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import obnotix.android.shared.di.Reporter;

/**
 * <p>
 * Loads the built-in addons at runtime.
 * </p>
 */
@SuppressWarnings("WeakerAccess")
public class AddonLoader {

    private Context context;
    private ArrayList<SampleAddon> addons;

    /**
     * @param context Cannot be null.
     */
    public AddonLoader (Context context) {
        if (context != null) {
            this.context = context;
            loadAddons();
        } else {
            throw new IllegalArgumentException("context cannot be null");
        }
    }

    public final void loadAddons () {
        this.addons = new ArrayList<>();
        try {
            String addonPackage = this.context.getPackageName();
            Resources resources = this.context.getResources();
            // getIdentifier gives 0 for a missing name; getStringArray(0) then throws, and the
            // catch below leaves the list empty.
            int nameArrayId = resources.getIdentifier(
                    "addon_names",
                    "array",
                    addonPackage
            );
            int filePrefixId = resources.getIdentifier(
                    "resource_file_prefixes",
                    "array",
                    addonPackage
            );
            int halfVolumeId = resources.getIdentifier(
                    "half_volume_delays",
                    "array",
                    addonPackage
            );
            int stopMinDelayId = resources.getIdentifier(
                    "stop_delays",
                    "array",
                    addonPackage
            );
            int keyConstraintId = resources.getIdentifier(
                    "delay_key_limits",
                    "array",
                    addonPackage
            );

            String[] names = resources
                    .getStringArray(nameArrayId);
            String[] filePrefixes = resources
                    .getStringArray(filePrefixId);
            String[] sHalfVolumeDelays = resources
                    .getStringArray(halfVolumeId);
            String[] sStopDelays = resources
                    .getStringArray(stopMinDelayId);
            String[] sDelayKeyLimits = resources
                    .getStringArray(keyConstraintId);

            // The loop runs over names, so the other four arrays need at least as many entries. A
            // shorter array throws ArrayIndexOutOfBoundsException, which is caught below after the
            // earlier addons were already added.
            for (int i = 0; i < names.length; i += 1) {
                // Appends the one-based position to the text "100": i = 0 gives 1001, and i = 9
                // gives 10010.
                int addonIndex = Integer
                        .parseInt("100" + (i + 1));

                // split does not trim, so "10, 20" yields " 20", which Long.parseLong rejects;
                // loading stops at that addon.
                String[] halfVolumeDelayArray = sHalfVolumeDelays[i]
                        .split(",");
                String[] stopDelayArray = sStopDelays[i]
                        .split(",");
                String[] delayKeyLimitArray = sDelayKeyLimits[i]
                        .split(",");

                // The SampleAddon constructor throws NameNotFoundException for an unknown package,
                // which ends the loop the same way.
                SampleAddon addon = new SampleAddon(
                        this.context,
                        addonPackage,
                        addonIndex,
                        names[i],
                        filePrefixes[i],
                        parseLongArray(halfVolumeDelayArray),
                        parseLongArray(stopDelayArray),
                        parseLongArray(delayKeyLimitArray)
                );
                this.addons.add(addon);
            }

        } catch (Exception e) {
            Reporter.logWithCause(
                    "Integrated sample addons cannot " +
                            "be loaded!", e
            );
        }
    }

    /**
     * Converts the strings in order; an empty or non-numeric entry throws NumberFormatException
     * back into loadAddons.
     */
    private static long[] parseLongArray (String[] stringArray) {
        long[] result = new long[stringArray.length];
        for (int i = 0; i < result.length; i += 1) {
            result[i] = Long.parseLong(stringArray[i]);
        }
        return result;
    }

    /**
     * A later loadAddons assigns a new list, so a reference taken before it keeps the old addons.
     */
    public final ArrayList<SampleAddon> getAddons () {
        return addons;
    }
}
