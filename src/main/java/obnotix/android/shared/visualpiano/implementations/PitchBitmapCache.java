/*
 * Stores label bitmaps keyed by a pitch string plus key size. In PitchClass mode every octave of a
 * pitch class shares one entry, while in Note mode each note has its own. A separate marked set
 * records keys already drawn, independent of whether a bitmap is stored for them. All methods lock
 * the instance.
 */
package obnotix.android.shared.visualpiano.implementations;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;

import obnotix.android.shared.visualpiano.abstracts.PianoKey;

/**
 * Label bitmaps, one per pitch class (when labels show no octave) or one per note, and per key
 * size.
 */
public final class PitchBitmapCache {

    public enum KeyLabelMode {
        PitchClass,
        Note
    }

    private final KeyLabelMode mode;
    private final HashMap<String, Bitmap> bitmaps = new HashMap<>();
    private final HashSet<String> marked = new HashSet<>();

    public PitchBitmapCache(KeyLabelMode mode) {
        this.mode = mode;
    }

    public synchronized boolean isMarked(PianoKey key) {
        return marked.contains(keyFor(key));
    }

    public synchronized void markDrawn(PianoKey key) {
        marked.add(keyFor(key));
    }

    public synchronized Bitmap getBitmap(PianoKey key) {
        return bitmaps.get(keyFor(key));
    }

    public synchronized void putBitmap(PianoKey key, Bitmap bitmap) {
        bitmaps.put(keyFor(key), bitmap);
    }

    private String keyFor(PianoKey key) {
        // Example: a 40x160 key in PitchClass mode gets its pitch class followed by ":40x160", so
        // two octaves of one pitch class at that size share a bitmap.
        String pitch = mode == KeyLabelMode.PitchClass
                ? String.valueOf(key.getNote().getNoteName().getPitchClass())
                : key.getNote().toString();
        return pitch + ":" + key.getKeyRect().width() + "x" + key.getKeyRect().height();
    }
}
