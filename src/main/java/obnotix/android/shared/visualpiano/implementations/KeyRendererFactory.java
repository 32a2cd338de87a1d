/*
 * Each factory gets a new BitmapCache that its keys never fill, because PaintedKey.createBitmap
 * does nothing. PaintedKey ignores the region provider. On every drawKey call it repaints fill and
 * edge in one of four colours, chosen by pressed state and key colour.
 */
package obnotix.android.shared.visualpiano.implementations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import obnotix.android.shared.visualpiano.abstracts.BitmapCacheBase;
import obnotix.android.shared.visualpiano.abstracts.KeyFactory;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.music.theory.Note;

/**
 * Makes plain keys painted straight onto the canvas, without bitmaps or drawables.
 */
public final class KeyRendererFactory extends KeyFactory {

    public KeyRendererFactory() {
        super(new BitmapCache());
    }

    @Override
    public PianoKey createKey(Note note) {
        return new PaintedKey(note, bitmapProvider);
    }

    private static final class PaintedKey extends PianoKey {

        /**
         * Both paints are shared by every PaintedKey; fill is recoloured right before each rect is
         * drawn, so no key depends on a colour another key set.
         */
        private static final Paint fill = new Paint();
        private static final Paint edge = new Paint();

        static {
            edge.setStyle(Paint.Style.STROKE);
            edge.setColor(Color.parseColor("#616161"));
        }

        PaintedKey(Note note, BitmapCacheBase bitmapProvider) {
            super(note, bitmapProvider);
        }

        @Override
        public void attachKeyboard(RegionProvider regionProvider) {}

        @Override
        protected void createBitmap(Rect keyRect) {}

        @Override
        protected void drawKey(Rect rect, Canvas canvas) {
            int color;
            if (pressed) {
                color = black ? Color.parseColor("#1565C0") : Color.parseColor("#90CAF9");
            } else {
                color = black ? Color.parseColor("#212121") : Color.parseColor("#F5F5F5");
            }
            fill.setColor(color);
            canvas.drawRect(rect, fill);
            // The edge rect ends one pixel short on the right and bottom so the stroke stays
            // within the key.
            canvas.drawRect(rect.left, rect.top, rect.right - 1, rect.bottom - 1, edge);
        }
    }
}
