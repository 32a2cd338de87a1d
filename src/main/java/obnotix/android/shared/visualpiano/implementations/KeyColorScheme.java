/*
 * Shared cache singletons, one for each use. Keys drawn through the same constant share bitmaps
 * across keyboards. The private constructor prevents instances.
 */
package obnotix.android.shared.visualpiano.implementations;

import obnotix.android.shared.visualpiano.abstracts.BitmapCacheBase;

/**
 * The key bitmap caches, one per use: the screen piano (normal, pre-loaded by BackdropLoader), the
 * highlight set, the scroll bar (STANDARD) and the settings previews (DEFAULT, DARK).
 */
public final class KeyColorScheme {
    public static final BitmapCacheBase normalCache = new BitmapCache();
    public static final BitmapCacheBase highlightCache = new BitmapCache();
    public static final BitmapCacheBase STANDARD = new BitmapCache();
    public static final BitmapCacheBase DEFAULT = new BitmapCache();
    public static final BitmapCacheBase DARK = new BitmapCache();

    private KeyColorScheme() {}
}
