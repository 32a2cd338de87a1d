/*
 * Keeps two maps. One holds finished key bitmaps, keyed so that lookalike keys share an entry. The
 * other holds decoded source drawables, keyed by numbering scheme plus an end-key mark. A single
 * background bitmap is held beside them. KeyBitmapRenderer.createBitmap reads the sources and the
 * background first, decodes from resources only when they are missing, and stores its result back
 * through putBitmap. Every method locks the instance.
 */
package obnotix.android.shared.visualpiano.implementations;

import android.graphics.Bitmap;

import java.util.HashMap;

import obnotix.android.shared.visualpiano.abstracts.BitmapCacheBase;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.music.theory.Note;
import obnotix.music.theory.NumberingScheme;

/**
 * Key bitmaps at key size, shared by keys that look alike, plus the decoded key drawables
 * (pre-loaded by BackdropLoader) they are scaled from.
 */
public final class BitmapCache extends BitmapCacheBase {

    private final HashMap<String, Bitmap> keyBitmaps = new HashMap<>();
    private final HashMap<String, Bitmap> sources = new HashMap<>();
    private Bitmap defaultBitmap;

    @Override
    public synchronized Bitmap getBitmap(PianoKey key) {
        return keyBitmaps.get(keyFor(key));
    }

    @Override
    public synchronized void putBitmap(PianoKey key, Bitmap bitmap) {
        keyBitmaps.put(keyFor(key), bitmap);
    }

    /**
     * Stores the decoded drawable of a white key: per letter, or for an end key the highlighted
     * (A) or hinted (C) drawable.
     */
    public synchronized void putBitmap(Note note, Bitmap bitmap, boolean isEndKey) {
        // The scheme comes from note.pitch() here, while createBitmap looks sources up by
        // note.spelling(), so a stored source is found only when both give the same scheme.
        sources.put(sourceKey(note.pitch().numberingScheme(), isEndKey), bitmap);
    }

    /**
     * Stores the decoded background drawable.
     */
    public synchronized void setBitmap(Bitmap defaultBitmap) {
        this.defaultBitmap = defaultBitmap;
    }

    synchronized Bitmap getSource(NumberingScheme scheme, boolean endKey) {
        return sources.get(sourceKey(scheme, endKey));
    }

    synchronized Bitmap getBackground() {
        return defaultBitmap;
    }

    private static String sourceKey(NumberingScheme scheme, boolean endKey) {
        // Example: FIRST for an end key gives "FIRST*", otherwise "FIRST".
        return scheme.name() + (endKey ? "*" : "");
    }

    private static String keyFor(PianoKey key) {
        // Renderers supply cacheKey, so different notes with the same drawables, colour and size
        // share a bitmap; other keys fall back to class, note and size, which shares a bitmap only
        // between keys of the same note.
        if (key instanceof KeyBitmapRenderer) {
            return ((KeyBitmapRenderer) key).cacheKey();
        }
        return key.getClass().getName() + ":" + key.getNote() + ":" + key.getKeyRect().width() + "x" + key.getKeyRect().height();
    }
}
