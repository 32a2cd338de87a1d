/*
 * A key renderer that draws only its touch layer. Its createBitmap is empty, so no key bitmap is
 * ever built or put into the cache. Both draw and drawTouch go to the base drawTouch. The dark
 * theme flag is always passed as true, and the shade paints come from whoever creates the key, as
 * OrangeShadeKeyFactory does.
 */
package obnotix.android.shared.minipiano.visualisation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import obnotix.music.theory.Note;
import obnotix.android.shared.visualpiano.abstracts.BitmapCacheBase;
import obnotix.android.shared.visualpiano.implementations.KeyBitmapRenderer;

public final class ShadeOnlyKey extends KeyBitmapRenderer {

    public ShadeOnlyKey (Context context, Note note, BitmapCacheBase bitmapCache) {
        super(context, note, bitmapCache, true);
    }

    /**
     * Left empty so these keys hold no bitmap of their own.
     */
    @Override
    protected final void createBitmap(Rect bounds) {
        // No bitmap is prepared for these keys.
    }

    @Override public final void drawTouch(Canvas canvas) {
        super.drawTouch(canvas);
    }

    /**
     * Both draw and drawTouch use only the touch drawing of super.
     */
    @Override public final void draw(Canvas canvas) { super.drawTouch(canvas); }
}
