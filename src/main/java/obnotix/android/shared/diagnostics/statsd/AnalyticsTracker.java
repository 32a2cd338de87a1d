/*
 * Turns counter and timing calls into StatsdEvent objects and logs them at debug level, each
 * stamped with the wall clock; setEnabled(false) drops them. Every public call builds its tags as
 * a map and funnels into record.
 */
package obnotix.android.shared.diagnostics.statsd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import obnotix.android.shared.statsd.event.StatsdEvent;

/**
 * The app's usage events (counters and durations), written to the log while enabled.
 */
public final class AnalyticsTracker {

    public enum StatsdEventType {
        Count,
        Timing
    }

    public enum DeviceType {
        LegacyUsb,
        Bluetooth,
        Usb
    }

    public static final InstallerLookup installerLookup = new InstallerLookup();

    /** Package name of the store that installed this app, or null when installed otherwise. */
    public static final class InstallerLookup {
        public static String getInstallerPackage(Context context) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // getInstallSourceInfo exists from API 30; older releases use
                // getInstallerPackageName.
                if (Build.VERSION.SDK_INT >= 30) {
                    return packageManager.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
                }
                return packageManager.getInstallerPackageName(context.getPackageName());
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Volatile so a setter called on one thread is seen by record on another.
     */
    private volatile boolean enabled = true;
    private volatile boolean hooksEnabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHooksEnabled(boolean hooksEnabled) {
        this.hooksEnabled = hooksEnabled;
    }

    private void record(String bucket, Map<String, String> tags, StatsdEventType type, Long value) {
        if (!enabled) {
            return;
        }
        StatsdEvent event = new StatsdEvent(System.currentTimeMillis(), bucket, tags, type, value);
        Log.d("AnalyticsTracker", event.toString());
    }

    /**
     * Reads the arguments as key, value pairs: a trailing key without a value is dropped, and a
     * null value is stored as "". tags("a", "x", "b") gives {a=x}.
     */
    private static Map<String, String> tags(String... keysAndValues) {
        Map<String, String> tags = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            tags.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return tags;
    }

    public void track(String category, String action, String label) {
        // Counts one event in the category's bucket; a null label is stored as "".
        record(category, tags("action", action, "label", label), StatsdEventType.Count, 1L);
    }

    public void sendEvent(String category, String action, String label) {
        // Same effect as the three-argument track.
        track(category, action, label);
    }

    public void trackEvent(String category, String action, String label) {
        track(category, action, label);
    }

    /** Sampler statistics sent at start-up; freshInstall tells a first start. */
    public void track(String bucket, boolean freshInstall, SamplerStatsdTags samplerTags) {
        // Copied into a new map so the fresh_install entry never changes the map toMap returned;
        // it overrides any fresh_install key from there.
        Map<String, String> tags = new HashMap<>(samplerTags.toMap());
        tags.put("fresh_install", String.valueOf(freshInstall));
        record(bucket, tags, StatsdEventType.Count, 1L);
    }

    public void logSelection(String rawName, String id, String category, String difficulty, String kind) {
        record("song_selection", tags("name", rawName, "id", id, "category", category,
                "difficulty", difficulty, "kind", kind), StatsdEventType.Count, 1L);
    }

    public void trackDevice(String manufacturer, String product, String name, DeviceType type) {
        // The device type is stored by its enum name, such as "Usb".
        record("midi_device", tags("manufacturer", manufacturer, "product", product, "name", name,
                "type", type.name()), StatsdEventType.Count, 1L);
    }

    public void recordKeyedDuration(String key, long seconds) {
        record("duration", tags("key", key), StatsdEventType.Timing, seconds);
    }

    public void recordDuration(long seconds) {
        // A timing with no tags, in the same "duration" bucket as the keyed one.
        record("duration", tags(), StatsdEventType.Timing, seconds);
    }
}
