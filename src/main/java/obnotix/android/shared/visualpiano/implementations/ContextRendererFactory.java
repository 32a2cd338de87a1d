/*
 * KeyFactory that picks a renderer class for each note. With styled set it makes StyledKey,
 * otherwise the plain KeyBitmapRenderer, and both use the factory's cache and theme flag. The
 * enabled flag starts true and is read only inside createKey. disable therefore affects only keys
 * created after it is called.
 */
package obnotix.android.shared.visualpiano.implementations;

import android.content.Context;

import obnotix.android.shared.visualpiano.abstracts.BitmapCacheBase;
import obnotix.android.shared.visualpiano.abstracts.KeyFactory;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.music.theory.Note;

/**
 * Makes bitmap keys: with styled keys the white keys use the key drawables, otherwise they are
 * painted plain. Middle C gets the circle unless disabled.
 */
public class ContextRendererFactory extends KeyFactory {

    protected Context context;
    protected BitmapCacheBase bitmapCache;
    protected boolean darkTheme;
    protected boolean styled;
    private boolean enabled = true;

    public ContextRendererFactory(Context context, BitmapCacheBase bitmapCache, boolean darkTheme, boolean styled) {
        // The cache goes both to the base factory and to the field that subclasses hand to each
        // key.
        super(bitmapCache);
        this.context = context;
        this.bitmapCache = bitmapCache;
        this.darkTheme = darkTheme;
        this.styled = styled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Turns off the middle C circle.
     */
    public void disable() {
        enabled = false;
    }

    @Override
    public PianoKey createKey(Note note) {
        KeyBitmapRenderer key = styled
                ? new StyledKey(context, note, bitmapCache, darkTheme)
                : new KeyBitmapRenderer(context, note, bitmapCache, darkTheme);
        // MIDI note 60 is middle C; only that note gets the circle.
        if (isEnabled() && note.midi() == 60) {
            key.enableCircle();
        }
        return key;
    }
}
