/*
 * Piano keyboard that appears scrolled without being a scroll view. The view keeps the width its
 * parent gives it, while pianoWidth holds the width of the whole keyboard and scrollOffset holds
 * the left edge of the part shown. Drawing shifts the canvas by that offset and key lookup adds it
 * to touch x, so both work in keyboard coordinates. Scroll calls clamp the offset and notify every
 * listener, which lets a scroll bar follow it through HorizontalScrollChild.
 */
package obnotix.android.shared.minipiano.visualisation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import obnotix.music.harmony.NoteRangeBuilder;
import obnotix.music.theory.Accidental;
import obnotix.music.theory.Note;
import obnotix.android.shared.minipiano.fragments.ZoomablePiano;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.android.shared.visualpiano.implementations.pianos.AutoDetectTouchCapabilitiesPiano;

public class MultiOctaveFakeScrollPiano extends AutoDetectTouchCapabilitiesPiano implements ZoomablePiano, HorizontalScrollChild
{

    /**
     * How many white keys should appear?
     */
    private int visibleWhiteKeys = 10;

    /**
     * Which x offset to begin drawing?
     */
    private int scrollOffset;

    /**
     * The total piano rolling width.
     */
    private int pianoWidth;

    private boolean scrollLocked = false;

    private List<ScrollListener> scrollListeners = new ArrayList<>();

    public MultiOctaveFakeScrollPiano(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Set {@link #pianoWidth} according to how many piano keys we need to display.
     *
     * @param whiteKeys How many white keys to set as the interval value.
     */
    @Override
    public void setNumberOfWhiteKeysVisible(int whiteKeys)
    {
        int oldValue = this.visibleWhiteKeys;

        // Any request of 8 or fewer white keys is raised to 8.
        if (whiteKeys > 8) {
            this.visibleWhiteKeys = whiteKeys;
        } else {
            // Forcibly set the minimum value to be 8:
            this.visibleWhiteKeys = 8;
        }

        // Update dimensions.
        if (visibleWhiteKeys != oldValue && getWidth() > 0) {
            // Recalculated only once the view has a width and the count has actually changed.
            // Before layout, onSizeChanged picks up the new count instead.
            updatePianoWidth(getWidth());
            refreshKeyboard();
        }
    }

    @Override
    protected int getActualPianoWidth()
    {
        return pianoWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Updated before super.onSizeChanged, so if the base class reads getActualPianoWidth
        // there, it sees the new width.
        updatePianoWidth(w);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void updatePianoWidth(int newWidth)
    {
        // If no range was set, F4 to F6 is used and stored in the inherited fields.
        if (lowestNote == null || highestNote == null) {
            lowestNote = Note.parse("F4");
            highestNote = Note.parse("F6");
        }

        int whiteKeys = 0;

        for (Note note : NoteRangeBuilder.buildRange(lowestNote, highestNote)) {
            if (note.getNoteName().getAccidental().equals(Accidental.NATURAL)) {
                whiteKeys += 1;
            }
        }

        // ?: {How many max piano keys to display? Depends on this.visibleWhiteKeys.}
        if (newWidth == 0) {
            // A zero width, as before layout, falls back to the screen width.
            newWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        }
        int whiteKeyWidth = newWidth / visibleWhiteKeys;

        // Each white key gets an equal share of the view width, rounded down. A 1000 px view
        // showing 10 keys gives 100 px keys, and a range with 15 white keys then makes the
        // keyboard 1500 px wide.
        pianoWidth = whiteKeyWidth * whiteKeys;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // Takes the parent's sizes whatever the spec mode, so the view fills the space offered.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), parentHeight);
    }

    /**
     * Scroll to a position, in pixels, relative to the left edge of the content view.
     */
    @Override
    public void scrollTo(int x, int y)
    {
        // Clamp the x value.
        scrollOffset = Math.max(0, Math.min(x, getActualPianoWidth() - getWidth()));
        // The offset stays within 0 to pianoWidth minus width. With a 1500 px keyboard in a 1000
        // px view, scrollTo(700) stores 500 and scrollTo(-20) stores 0. A keyboard narrower than
        // the view stays at 0. The base view's own scroll position is untouched; only the redraw
        // moves the keys.
        invalidate();

        for (ScrollListener listener : scrollListeners) {
            listener.onScrollChanged();
        }
    }

    @Override
    public void scrollBy(int x, int y)
    {
        scrollTo(scrollOffset + x, y);
    }

    @Override
    public int getActualScrollX()
    {
        return scrollOffset;
    }

    @Override
    public void smoothScrollBy(int x, int y)
    {
        // Moves under a quarter of the view width happen at once. Larger ones are split into five
        // equal steps posted 0, 5, 10, 15 and 20 ms apart, followed by the remainder at 25 ms.
        // Each step goes through scrollTo, so clamping still applies.
        if (Math.abs(x) < getScrollViewWidth() / 4) {
            scrollBy(x, y);
            return;
        }

        int segments = 5;
        // Integer division truncates toward zero. For x = -503 each step is -100 and the remainder
        // is -3, which keeps the total exact.
        int step = x / segments;

        // Remainder
        int remainder = x - step * segments;

        for (int i = 0; i < segments; i += 1) {
            postDelayed(() -> scrollBy(step, y), i * segments);
        }

        postDelayed(() -> scrollBy(remainder, y), segments * segments);
    }

    @Override
    public int getScrollChildWidth()
    {
        return getActualPianoWidth();
    }

    @Override
    public int getScrollViewWidth()
    {
        return getWidth();
    }

    @Override
    public final void addScrollListener(@Nullable ScrollListener listener)
    {
        this.scrollListeners.add(listener);
    }

    public void setScrollLock(boolean locked, boolean isDynamicallyUnlocked) {
        this.scrollLocked = locked;
    }

    @Nullable
    @Override
    public final PianoKey findKey(int pointerId, int x, int y)
    {
        // Touch x arrives in view coordinates; adding the offset maps it onto the full keyboard
        // the base class lays out.
        return super.findKey(pointerId, x + getActualScrollX(), y);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        int offsetX = getActualScrollX();

        // The visible rect is given in keyboard coordinates. Translating the canvas left by the
        // offset lets the base class draw at keyboard positions while only the shown slice lands
        // on screen.
        setVisibleRect(new Rect(offsetX, 0, offsetX + getWidth(), getHeight()));
        canvas.translate(-offsetX, 0);

        super.onDraw(canvas);
    }
}
