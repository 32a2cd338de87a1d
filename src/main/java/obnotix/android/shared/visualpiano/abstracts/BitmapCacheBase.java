/*
 * Contract for key bitmap stores; each implementation decides through its lookup key which keys
 * count as alike.
 */
package obnotix.android.shared.visualpiano.abstracts;

import android.graphics.Bitmap;

/**
 * Holds the drawn bitmaps of keys, so keys that look alike share one bitmap.
 */
public abstract class BitmapCacheBase {

    /**
     * Returns null while no bitmap has been made for a key like this one.
     */
    public abstract Bitmap getBitmap(PianoKey key);

    public abstract void putBitmap(PianoKey key, Bitmap bitmap);
}
