/*
 * Builds keys that show nothing but press shading, for a keyboard that draws its keys on top of
 * other content. Every key is a ShadeOnlyKey backed by the STANDARD cache. Each key gets its own
 * faint and full shade paints, which differ only in alpha. When a key is pressed, the renderer
 * picks the faint paint for black keys and the full paint for white ones.
 */
package obnotix.android.shared.minipiano.visualisation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import obnotix.music.theory.Note;
import obnotix.android.shared.visualpiano.PianoSettings;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.android.shared.visualpiano.implementations.ContextRendererFactory;
import obnotix.android.shared.visualpiano.implementations.KeyBitmapRenderer;
import obnotix.android.shared.visualpiano.implementations.KeyColorScheme;

/**
 * Renderer factory whose keys are shaded in orange.
 */
public final class OrangeShadeKeyFactory extends ContextRendererFactory {
    /**
     * Passes the STANDARD cache, true as the dark theme flag and DEFAULT_FLAT_KEYS as the styled
     * flag; createKey below never reads the styled flag.
     */
    public OrangeShadeKeyFactory (Context context) {
        super(context, KeyColorScheme.STANDARD, true, PianoSettings.DEFAULT_FLAT_KEYS);
    }

    /**
     * Replaces the base factory's choice entirely, so no key made here gets the middle C circle,
     * whatever isEnabled says.
     */
    @Override public final PianoKey createKey(Note note) {
        // Each key gets its own pair of paints.
        KeyBitmapRenderer key = new ShadeOnlyKey(context, note, bitmapCache);
        Paint faintShade = new Paint();
        Paint fullShade = new Paint();
        // Only the RGB of this color is used; its alpha is replaced below by 180 for the faint
        // shade and 220 for the full shade.
        int color = Color.parseColor("#CCFF9900");
        // Add more transparency if needed here
        faintShade.setColor(Color.argb(180, Color.red(color), Color.green(color), Color.blue(color)));
        fullShade.setColor(Color.argb(220, Color.red(color), Color.green(color), Color.blue(color)));
        // KeyBitmapRenderer.drawKey uses this faint paint for a pressed black key and the full
        // paint for a pressed white key.
        key.setFaintShadePaint(faintShade);
        key.setShadePaint(fullShade);
        return key;
    }
}
