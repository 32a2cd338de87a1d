/*
 * Holds one addon's index, name and delay settings, and opens its sample files as raw resources of
 * the given package. The constructor looks up that package's Resources once through the
 * PackageManager. openSampleFd then builds each sample's resource name from the stored prefix and
 * resolves it against those Resources.
 */
package app.addon;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import pelrofen.DelaySettings;

import obnotix.android.shared.di.Reporter;

public final class SampleAddon {

    private int addonIndex;
    private String name;
    private String filePrefix;
    private String packageName;
    private Context context;
    private DelaySettings delaySettings;
    private Resources resources;

    public SampleAddon (
            Context context,
            String packageName,
            int addonIndex,
            String name,
            String filePrefix,
            long[] halfVolumeDelays,
            long[] stopDelays,
            long[] delayKeyLimits) throws PackageManager.NameNotFoundException {
        this.context = context;
        this.addonIndex = addonIndex;
        this.packageName = packageName;
        this.delaySettings = new DelaySettings(
                halfVolumeDelays,
                stopDelays,
                delayKeyLimits);
        // Throws NameNotFoundException when no installed package has this name, so the addon is
        // never created.
        this.resources = context.getPackageManager()
                .getResourcesForApplication(packageName);
        this.name = name;
        this.filePrefix = filePrefix;
    }

    public final int getAddonIndex () {
        return this.addonIndex;
    }

    public final String getName () {
        return name;
    }

    /**
     * The resource name is the prefix plus the index: prefix "x_" with sampleIndex 12 looks up
     * "x_12". A missing resource gives id 0, which is logged and makes this return null, so
     * callers must check for null.
     */
    public final AssetFileDescriptor openSampleFd (int sampleIndex) {
        String resourceName = this.filePrefix + sampleIndex;
        int id = this.resources.getIdentifier(
                resourceName, "raw", this.packageName);

        if (id == 0) {
            Reporter.logMessage(String.format(
                    "addon.getAFD(%d) -> %s failed",
                    sampleIndex,
                    resourceName
            ));
            return null;
        } else {
            return this.resources.openRawResourceFd(id);
        }
    }

    public final DelaySettings getDelaySettings () {
        return delaySettings;
    }

}
