/*
 * Decodes piano key bitmaps ahead of time and stores them in the two shared caches held by
 * KeyColorScheme. load works out two key sizes from the display. It then calls cacheKeys for the
 * normal cache at the compact size, and again for the highlight cache at the default size. Each
 * cacheKeys call fills one cache with the natural keys of one octave, the two end keys and a
 * single fallback bitmap. A synchronized flag makes the work happen at most once per loader.
 */
package obnotix.android.shared.visualpiano.implementations.backdrop;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.visualpiano.PianoSettings;
import obnotix.android.shared.visualpiano.abstracts.BitmapCacheBase;
import obnotix.android.shared.visualpiano.implementations.BitmapCache;
import obnotix.android.shared.visualpiano.implementations.KeyBitmapRenderer;
import obnotix.android.shared.visualpiano.implementations.KeyColorScheme;
import obnotix.music.theory.Accidental;
import obnotix.music.theory.Note;
import obnotix.music.harmony.NoteRangeBuilder;

/**
 * Pre-loads piano key bitmaps into the key bitmap caches.
 */
public final class BackdropLoader {

    private final Context context;
    /**
     * Guards load so the caches are filled at most once; read and written only inside the
     * synchronized load.
     */
    private boolean loaded = false;

    public BackdropLoader(Context context) {
        this.context = context;
    }

    /**
     * Load key bitmaps into the caches, once, when compact scale is in use.
     */
    public synchronized void load() {
        if (this.loaded) return;
        // Returning here leaves loaded false, so a later call can still fill the caches once
        // compact scale is turned on.
        if (!PianoSettings.useCompactScale) return;

        // Determine key sizes
        int screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        // Splitting into short and long side gives the same sizes in portrait and landscape.
        int shortSide = Math.min(screenHeight, screenWidth);
        int longSide = Math.max(screenHeight, screenWidth);

        // Compact scale dimensions
        float usableHeight = shortSide * 0.85f;
        // Example for a 1080 by 1920 display: usable height 918, black key 918 / 4.75 ≈ 193.3,
        // white key ≈ 386.5, so compactWidth is 386 and compactHeight is 1080.
        float blackKeyHeight = usableHeight / 4.75f;
        float whiteKeyHeight = blackKeyHeight * 2;

        int compactWidth = (int)whiteKeyHeight;
        int compactHeight = shortSide;

        // Default dimensions
        int defaultWidth = longSide / 44;
        // Same display: default width 1920 / 44 = 43 and default height 1080 / 4 = 270, both by
        // integer division.
        int defaultHeight = shortSide / 4;

        // Pre-load compact-sized keys into the normal cache
        BitmapCacheBase normalCache = KeyColorScheme.normalCache;
        // A null cache throws out of load here, and loaded stays false.
        Objects.requireNonNull(normalCache);
        cacheKeys(false, (BitmapCache) normalCache, compactWidth, compactHeight);

        // Pre-load default-sized keys into the highlight cache
        BitmapCacheBase highlightCache = KeyColorScheme.highlightCache;
        Objects.requireNonNull(highlightCache);
        cacheKeys(true, (BitmapCache) highlightCache, defaultWidth, defaultHeight);

        // Reached even when cacheKeys hit a failure, because it catches its own exceptions, so a
        // partly filled cache is not retried.
        this.loaded = true;
    }

    /** Decode the white keys, both end keys and the default key into the cache at the given size. */
    private void cacheKeys(boolean animated, BitmapCache cache, int w, int h) {
        // Any exception, such as a failed decode or note lookup, is logged and ends the fill at
        // that point; bitmaps already put stay in the cache.
        try {
            // White keys from C4 to B4
            ArrayList<Note> allNotes = NoteRangeBuilder.buildRange(
                Note.fromName("C4"), Note.fromName("B4"));

            // Keeps only notes whose accidental is NATURAL, that is, the white keys of that
            // octave.
            List<Note> whites = allNotes.stream()
                .filter((n) -> Objects.equals(n.pitch().accidental(), Accidental.NATURAL))
                .collect(Collectors.toList());

            for (Note white : whites) {
                // The two false flags pick the plain white-key resource; animated chooses between
                // the two styles that load passes in.
                int resourceId = KeyBitmapRenderer.resourceFor(
                    white.pitch().number(), false, false, animated);
                Bitmap bitmap = KeyBitmapRenderer.decodeSampledBitmap(
                    context.getResources(), resourceId, w, h);

                int height = bitmap.getHeight();
                int width = bitmap.getWidth();

                cache.putBitmap(white, bitmap, false);
            }

            // End keys
            Note lowestKey = Note.fromName("A0");
            Note highestKey = Note.fromName("C8");

            // The third and fourth arguments are set for the left and the right end key
            // respectively, so each end gets its own resource.
            int leftResId = KeyBitmapRenderer.resourceFor(
                lowestKey.pitch().number(), true, false, animated);
            int rightResId = KeyBitmapRenderer.resourceFor(
                highestKey.pitch().number(), false, true, animated);

            Bitmap leftBitmap = KeyBitmapRenderer.decodeSampledBitmap(
                this.context.getResources(), leftResId, w, h);
            Bitmap rightBitmap = KeyBitmapRenderer.decodeSampledBitmap(
                this.context.getResources(), rightResId, w, h);

            cache.putBitmap(lowestKey, leftBitmap, true);
            cache.putBitmap(highestKey, rightBitmap, true);

            // Default key bitmap
            int defaultResId = KeyBitmapRenderer.getDefaultStyle(animated);
            Bitmap defBitmap = KeyBitmapRenderer.decodeSampledBitmap(
                this.context.getResources(), defaultResId, w, h);
            // setBitmap stores the single default bitmap, kept apart from the per-note entries.
            cache.setBitmap(defBitmap);

        } catch (Exception e) {
            Reporter.logThrowable(e);
        }
    }
}
