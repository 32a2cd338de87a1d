/*
 * Abstract base for a single on-screen key. It holds the key's note, its draw and touch rects, and
 * its pressed, highlighted and hinted flags. Keys are ordered and hashed by note, but equality
 * stays identity-based. draw paints a cached bitmap when the cache provides one, then calls the
 * subclass's drawKey. Subclasses also supply createBitmap, attachKeyboard and an optional
 * onLayoutComplete, which KeyboardLayout calls after all rects are set.
 */
package obnotix.android.shared.visualpiano.abstracts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import obnotix.android.shared.visualpiano.implementations.RegionProvider;
import obnotix.music.theory.Accidental;
import obnotix.music.theory.Note;

/**
 * Encapsulates a the visual drawing bounds and touch bounds. As well as it's notename
 * and pressed state.
 */
public abstract class PianoKey implements Comparable
{
    /**
     * One Paint instance is shared by every key of every layout.
     */
    protected static Paint sharedPaint = new Paint();
    protected BitmapCacheBase bitmapProvider;
    protected Rect keyRect;
    protected Rect touchRect;
    protected boolean pressed;
    protected boolean highlighted;
    protected boolean hinted;
    protected final Note note;
    protected boolean black;

    @Override
    public int compareTo(Object o)
    {
        PianoKey other = (PianoKey) o;
        // Orders keys by MIDI number; passing anything other than a PianoKey throws
        // ClassCastException.
        return Integer.valueOf(note.getMidiNumber()).compareTo(other.note.getMidiNumber());
    }

    public final void setPressed(boolean pressed)
    {
        this.pressed = pressed;
    }

    public final boolean isHighlighted()
    {
        return this.highlighted;
    }

    public final boolean isHinted() {
        return this.hinted;
    }

    public final void highlight()
    {
        this.highlighted = true;
    }

    public final void hint()
    {
        this.hinted = true;
    }

    public final boolean isBlack()
    {
        return black;
    }

    public final boolean isPressed()
    {
        return pressed;
    }

    public final Rect getTouchRect()
    {
        return touchRect;
    }

    public final void setTouchRect(Rect touchRect)
    {
        this.touchRect = touchRect;
    }

    public final void setKeyRect(Rect keyRect)
    {
        this.keyRect = keyRect;
    }

    public final Rect getKeyRect()
    {
        return keyRect;
    }

    public final Note getNote()
    {
        return note;
    }

    public PianoKey(Note note, BitmapCacheBase bitmapProvider)
    {
        this.note = note;
        this.bitmapProvider = bitmapProvider;
        // Any accidental other than NATURAL, sharp or flat, makes the key black.
        if (note.getNoteName().getAccidental().equals(Accidental.NATURAL))
        {
            this.black = false;
        }
        else
        {
            this.black = true;
        }
    }

    public final boolean containsPoint(int x, int y)
    {
        // Tests the touch rect, not the draw rect, so the hit area can be wider or shorter than
        // the painted key.
        return touchRect.contains(x, y);
    }

    @Override
    public int hashCode()
    {
        return note.hashCode();
    }

    @Override
    public String toString()
    {
        return note.toString();
    }

    /**
     * Draws the cached bitmap of this key, creating it first if needed, and then the key itself.
     */
    public void draw(Canvas canvas)
    {
        int left = keyRect.left;
        int top = keyRect.top;

        // createBitmap is expected to store a bitmap in the provider. If the provider still has
        // none afterwards, only drawKey paints.
        if (bitmapProvider.getBitmap(this) == null)
        {
            createBitmap(keyRect);
        }

        Bitmap bitmap = bitmapProvider.getBitmap(this);
        if (bitmap != null)
            canvas.drawBitmap(bitmap, left, top, sharedPaint);

        drawKey(keyRect, canvas);
    }

    public void drawTouch(Canvas canvas)
    {
        // Paints only the subclass's drawing, without the cached bitmap.
        drawKey(keyRect, canvas);
    }

    public abstract void attachKeyboard(RegionProvider regionProvider);

    public void onLayoutComplete()
    {}

    protected abstract void drawKey(Rect rect, Canvas canvas);

    protected abstract void createBitmap(Rect keyRect);
}
