/*
 * Maps a tempo in beats per minute to a localized label by threshold. The constructor loads eleven
 * string resources keyed by their lower bound and sorts the keys once, and getLabel walks those
 * keys from the highest to the lowest.
 */
package obnotix.android.shared.minipiano.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import obnotix.android.shared.minipiano.R;

public class TempoLabels {
    private HashMap<Integer, String> labels = new HashMap<>();
    private ArrayList<Integer> sortedKeys;

    public TempoLabels(Context context) {
        this.labels.put(0, context.getString(R.string.ak));
        this.labels.put(25, context.getString(R.string.Z));
        this.labels.put(45, context.getString(R.string.al));
        this.labels.put(60, context.getString(R.string.aj));
        this.labels.put(66, context.getString(R.string.c));
        this.labels.put(76, context.getString(R.string.e));
        this.labels.put(108, context.getString(R.string.aq));
        this.labels.put(120, context.getString(R.string.d));
        this.labels.put(156, context.getString(R.string.bG));
        this.labels.put(168, context.getString(R.string.aA));
        this.labels.put(200, context.getString(R.string.az));
        // HashMap iteration order is unspecified, so the keys are sorted here to let getLabel stop
        // at the first key that is not above the tempo.
        this.sortedKeys = new ArrayList<>(this.labels.keySet());
        Collections.sort(this.sortedKeys);
    }

    // Returns the label of the highest threshold not above the given tempo.
    public final String getLabel(int bpm) {
        // Examples: 130 stops at 120, 200 matches 200 exactly, and 10 falls through to 0.
        for (int index = this.sortedKeys.size() - 1; index >= 0; index--) {
            int threshold = this.sortedKeys.get(index);
            if (bpm >= threshold) {
                return this.labels.get(threshold);
            }
        }
        // Reached only for negative tempos, since the lowest threshold is 0.
        return "";
    }
}
