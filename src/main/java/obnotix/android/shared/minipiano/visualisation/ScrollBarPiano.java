package obnotix.android.shared.minipiano.visualisation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.koin.java.KoinJavaComponent;

import obnotix.music.theory.Note;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.visualpiano.KeyboardLayout;
import obnotix.android.shared.visualpiano.implementations.ContextRendererFactory;
import obnotix.android.shared.visualpiano.implementations.KeyColorScheme;

/**
 * A small piano that shows which part of a horizontally scrolling piano is visible,
 * and scrolls it when the user taps or drags on it.
 */
public class ScrollBarPiano extends View
{
    // region Constructors
    public ScrollBarPiano(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    // endregion

    // region Override Hooks
    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The paints are made once; later size changes keep the first stroke width.
        if(shadePaint == null) {
            shadePaint = new Paint();

            int color = Color.argb(100, 0, 0, 0);
            shadePaint.setColor(color);
        }
        if(borderPaint == null) {
            borderPaint = new Paint();

            // Border color for this bar piano
            int strokeColor = Color.parseColor("#FF9900");
            borderPaint.setColor(strokeColor);

            // The stroke is a fourteenth of the height, in whole pixels.
            strokeWidth = getHeight() / 14;
            // Integer division: a height of 140 gives a 10 px stroke, and heights under 14 give 0.
            borderPaint.setStrokeWidth(strokeWidth);
            borderPaint.setStyle(Paint.Style.STROKE);
        }

        if(w > 0 && h > 0) {
            // Build the bar piano bitmap to be rendered later.
            buildBitmap();
        }
    }

    public void setScrollLock(boolean locked, boolean animate) {
        /* The second argument is ignored. */
        scrollLocked = locked;
    }

    // Builds the keyboard and its bitmap if that has not happened yet.
    public final void ensureBitmap() {
        // Builds only while there is no keyboard, so a range set with setNoteRange after the first
        // build shows only after the next size change.
        if(keyboard == null) {
            buildBitmap();
        }
    }

    /**
     * The plain keys are drawn into a bitmap once; the orange keyboard layer is drawn over it on
     * every frame.
     */
    private void buildBitmap() {

        int width = getWidth();
        int height = getHeight();

        // Piano couldn't have 000 size.
        if(width == 0 || height == 0) {
            return;
        }

        // We will pre-draw the bitmap here as piano is static.
        // This means we only need to bitblt the cached image to canvas with the shade.
        Bitmap bitmap = Bitmap.createBitmap(width,
                height,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // Draw keyboard and its background(no highlight) on the canvas.
        // There are no highlight, no event listening things here (must set to null).
        PianoPreferences preferences = KoinJavaComponent.<PianoPreferences>get(PianoPreferences.class);

        KeyboardLayout keys = new KeyboardLayout(lowestNote,
                highestNote,
                width,
                height,
                new ContextRendererFactory(getContext(),
                    KeyColorScheme.STANDARD,
                    true,
                    !preferences.useKeyShading()));

        keys.draw(canvas, null);
        // This layout uses OrangeShadeKeyFactory keys, which draw only their shade, so onDraw lays
        // it over the cached bitmap.
        this.keyboard = new KeyboardLayout(lowestNote,
                highestNote,
                width,
                height,
                new OrangeShadeKeyFactory(this.getContext()));

        this.bitmapPaint = new Paint();
        this.cachedBitmap = bitmap; // Cache this bitmap
    }

    public void setNoteRange(Note lowestNote, Note highestNote) {
        this.lowestNote = lowestNote;
        this.highestNote = highestNote;
    }

    public void setPianoIsReady(boolean isReady) {
        this.pianoReady = isReady;
        invalidate();
    }

    public void setHorizontalScrollChild(HorizontalScrollChild scrollChild) {
        horizontalScrollChild = scrollChild;
        // While dragging, onTouchEvent already redraws, so scroll callbacks skip it.
        scrollChild.addScrollListener(new ScrollListener() {
            @Override public final void onScrollChanged () {
                if(!ScrollBarPiano.this.isDragging) {
                    ScrollBarPiano.this.postInvalidate();
                }
            }
        });
    }

    public void setDisableParentTouchIntercepting(boolean disable) {
        disableParentIntercept = disable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try { // Drawing errors are ignored.

            /* Consider place this into onSizeChanged for performance. */
            int width = getWidth();
            int height = getHeight();

            if(width == 0 || height == 0) {
                return;
            }

            // Nothing is drawn until buildBitmap has run with a non-zero size.
            if(cachedBitmap == null)
                return;

            // Paint the bitmap we created fast instead of redrawing.
            canvas.drawBitmap(cachedBitmap,
                    0, 0,
                    bitmapPaint);

            this.keyboard.draw(canvas, null);

            if(width == 0 || height == 0)
            { return; }

            // Shade the whole piano until it is ready.
            if(!pianoReady) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);

                return;
            }

            // Convert the visible part of the scroll view from percentages to pixels.
            float boxWidthPerc = this.getScrollViewPortWidthPercentage();
            float widthStartPerc = this.getScrollViewPortStartPercentage();
            // With a 2000 px piano, a 500 px scroll view scrolled to 500 and a 400 px bar, both
            // percentages are 25, so startX is 100 and stopX 200.
            float startX = widthStartPerc * width / 100f;
            double stopX = boxWidthPerc * width / 100f + startX;

            float halfStrokeWidth = strokeWidth / 2;
            int xIntStop = (int) Math.ceil(stopX); // No decimal pixel
            int xIntStart = (int) startX;

            // Region of the visible part, inset vertically by half the stroke width.
            int yIntStart = (int) halfStrokeWidth;
            int yIntStop = (int) Math.ceil(height - halfStrokeWidth);
            // onTouchEvent tests taps against this region; it stays null until the first ready
            // draw, and touches are ignored until then.
            this.visibleRegion = new Region(xIntStart, yIntStart, xIntStop, yIntStop);

            // Shade both sides outside the visible part.
            canvas.drawRect(0, 0, (float) (startX - strokeWidth * 0.5), height, shadePaint);
            canvas.drawRect((float) (stopX + strokeWidth * 0.5), 0, width, height, shadePaint);
            // Frame the visible part; the stroke is centred on the region's edges.
            canvas.drawRect(xIntStart, yIntStart, xIntStop, yIntStop, borderPaint);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        if(scrollLocked) {
            // Locked or ignored events are still consumed, so the parent never gets them.
            return true;
        }

        boolean ignoreTouch =
            visibleRegion == null ||
            horizontalScrollChild == null;

        if (ignoreTouch)
        { return true; }

        // Keep the parent from taking over the gesture.
        if (this.disableParentIntercept)
        { getParent().requestDisallowInterceptTouchEvent(true); }

        float x = e.getX();

        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            Rect r = this.visibleRegion.getBounds();
            if(x < r.left || x > r.right) {
                // not inside the visible part so scroll towards that position
                horizontalScrollChild.smoothScrollBy((int) pixelsToScrollDistance(x - ((r.right - r.width() / 2))), 0);
            }
            this.isDragging = true;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // Scroll by the distance moved since the last touch event.
            float dx = x - lastTouchX;
            // lastTouchX is set on every event, down included, so the first move is measured from
            // the down point.
            horizontalScrollChild.scrollBy((int) pixelsToScrollDistance(dx), 0);
        } else if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP) {
            // Up or cancel hands interception back to the parent.
            if (this.disableParentIntercept)
            { getParent().requestDisallowInterceptTouchEvent(false); }
            this.isDragging = false;
        }

        lastTouchX = x;
        invalidate();

        return true;
    }
    // endregion

    // region Private Methods
    /**
     * Converts a distance in pixels on this bar into the matching distance
     * in the scroll child.
     */
    private float pixelsToScrollDistance(float realDistance) {
        int width = getWidth();
        if(width == 0)
        {return 0;}
        // Scales a bar distance by the ratio of child width to bar width; a zero-width bar gives
        // 0.
        float perc = realDistance * 100 / width;
        int scrollChildWidth = horizontalScrollChild.getScrollChildWidth();
        return (scrollChildWidth * perc) / 100;
    }

    private float getScrollViewPortWidthPercentage() {
        int width = getFullPianoWidth();
        if(width == 0)
        { return 0; }
        // Share of the full piano the scroll view shows, in percent; 0 while the child has no
        // width.
        this.viewportWidthPercent = horizontalScrollChild.getScrollViewWidth() * 100f / width;
        return this.viewportWidthPercent;
    }

    private float getScrollViewPortStartPercentage() {
        int pianoWidth = getFullPianoWidth();

        if(pianoWidth == 0)
        { return 0; }

        // Scroll position as a percentage of the full piano, 0 while its width is 0.
        return (float) (horizontalScrollChild.getActualScrollX() * 100) / pianoWidth;
    }

    private int getFullPianoWidth() {
        this.fullPianoWidth = horizontalScrollChild.getScrollChildWidth();
        return this.fullPianoWidth;
    }

    public KeyboardLayout getKeyBoard() {
        return this.keyboard;
    }
    // endregion

    // region Private Properties
    private Bitmap cachedBitmap;
    private KeyboardLayout keyboard;
    private Paint bitmapPaint, shadePaint, borderPaint;
    private boolean pianoReady = false, disableParentIntercept = false;
    private float lastTouchX = -1;
    private Region visibleRegion;
    private Note lowestNote, highestNote;
    private HorizontalScrollChild horizontalScrollChild;
    private int fullPianoWidth = -1;
    private float viewportWidthPercent = -1;
    private boolean scrollLocked = false;
    private boolean isDragging = false;
    private float strokeWidth;
    // endregion

}
