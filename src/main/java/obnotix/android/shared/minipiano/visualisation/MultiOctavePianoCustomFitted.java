/*
 * Lays out a piano wide enough to hold every white key of its note range, with each key's width
 * set so that a chosen number of white keys fills one screen width, for use inside a horizontal
 * scroll view. A scroll listener is registered on the view tree of the scroll view given to
 * setScrollView, so that each scroll triggers a redraw. Each draw passes the scroll view's current
 * drawing rectangle to setVisibleRect before the inherited drawing runs.
 * setNumberOfWhiteKeysVisible changes the key width by requesting a new layout, so onMeasure
 * applies it.
 */
package obnotix.android.shared.minipiano.visualisation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;

import obnotix.music.harmony.NoteRangeBuilder;
import obnotix.music.theory.Accidental;
import obnotix.music.theory.Note;
import obnotix.android.shared.minipiano.fragments.ZoomablePiano;
import obnotix.android.shared.visualpiano.implementations.pianos.AutoDetectTouchCapabilitiesPiano;

/**
 * This piano is intended for laying out multiple octaves.
 * It assumes +infinite width as it will be layed out inside a scroll view.
 */
public class MultiOctavePianoCustomFitted extends AutoDetectTouchCapabilitiesPiano implements ZoomablePiano {

    /**
     * Number of white keys that span one measured width; the setter never lets it drop below 8.
     */
    private int numberOfWhiteKeysVisible = 10;
    /**
     * When true, the next draw passes null instead of a visible rectangle and then clears the
     * flag, so it lasts for one frame only.
     */
    private boolean skipNextVisibleRect = false;
    private View scrollView;



    // Constructor.
    public MultiOctavePianoCustomFitted (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolling only moves the visible window, so a redraw is enough for onDraw to pick up the new
     * drawing rectangle.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public final void onScrollChanged() {
            postInvalidate();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps the listener from being registered twice when the view is
        // attached again.
        if(scrollView != null && scrollChangedListener != null) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        }
        if(scrollView != null && scrollChangedListener != null)
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(scrollView != null && scrollChangedListener != null)
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
    }

    /**
     * Sets scroll view.
     */
    public void setScrollView(View scrollView) {
        // Moves the listener from the old view's tree observer to the new one; passing null leaves
        // no listener registered.
        if(this.scrollView != null && scrollChangedListener != null)
            this.scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        this.scrollView = scrollView;
        if(scrollView != null && scrollChangedListener != null)
            this.scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    /**
     * Sets number of white keys that will be drawn in the view port
     */
    @Override
    public void setNumberOfWhiteKeysVisible(int numKeys)
    {
        int prevValue = numberOfWhiteKeysVisible;
        // Values of 8 or less become 8, so 5 gives 8 and 12 stays 12.
        if(numKeys > 8)
            numberOfWhiteKeysVisible = numKeys;
        else
            numberOfWhiteKeysVisible = 8;

        if(numberOfWhiteKeysVisible != prevValue)
            requestLayout(); // next time measure & draw are called, the keys widths will be different.
    }

    @Override
    protected void onMeasure (int widthMeasureSpec , int heightMeasureSpec) {
        // When either end is missing, the range falls back to F4 to F6 and is stored in the
        // inherited fields.
        if(lowestNote == null || highestNote == null) {
            lowestNote = Note.parse("F4") ;
            highestNote = Note.parse("F6") ;
        }

        List<Note> noteInRange = NoteRangeBuilder.buildRange(lowestNote, highestNote);
        int numberOfWhiteKeys = 0 ;
        for (Note note : noteInRange) {
            // Only natural notes are counted, since the width is set by the white keys alone.
            if (note.getNoteName().getAccidental().equals(Accidental.NATURAL)) numberOfWhiteKeys++;
        }

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        if (widthSize == 0) // no width given, fall back to the screen width
            widthSize = getContext().getResources().getDisplayMetrics().widthPixels;

        int numKeys = numberOfWhiteKeysVisible;
        // The division is done on ints before the result becomes a float, so 1085 / 10 gives 108,
        // not 108.5.
        float keyWidth = widthSize / numKeys;

        // With a 1080 wide spec, 10 visible keys and 15 white keys, keyWidth is 108 and the width
        // is 1620, which is wider than the screen and so scrolls.
        float desiredWidth = numberOfWhiteKeys * keyWidth;
        // The height is taken from the spec size whatever its mode.
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int w = (int)desiredWidth;
        int h = desiredHeight;

        // Set the dimensions
        setMeasuredDimension(w, h);
    }

    @Override public void onDraw(Canvas canvas)
    {
        if (scrollView != null)
        {
            Rect scrollBounds;
            if (skipNextVisibleRect)
            {
                scrollBounds = null;
                skipNextVisibleRect = false;
            } else
            {
                scrollBounds = new Rect();
                // getDrawingRect gives the scroll view's area offset by its scroll position, which
                // is the part of the piano now on screen.
                scrollView.getDrawingRect(scrollBounds);
            }

            setVisibleRect(scrollBounds);
        }

        super.onDraw(canvas);
    }
}
