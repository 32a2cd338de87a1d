/*
 * Horizontal scroll view whose scrolling can be switched off so that touches go straight to its
 * single content child. It exposes its scroll position and widths through HorizontalScrollChild
 * and calls every registered listener after each scroll change, which lets other views follow it.
 */
package obnotix.android.shared.minipiano.visualisation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import obnotix.android.shared.di.Reporter;

public class AutoScrollView extends HorizontalScrollView implements HorizontalScrollChild
{

    private List<ScrollListener> listeners = new ArrayList<>();
    private boolean scrollLocked = false;

    public AutoScrollView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (scrollLocked) {
            // Forward the touch to the child, shifted by the scroll offset.
            try {
                // The child is laid out at full content width, so adding the current scroll offset
                // converts the touch from this view's coordinates to the child's. The event object
                // itself is modified.
                ev.offsetLocation(getScrollX(), 0);
                return getChildAt(0).onTouchEvent(ev);
            } catch (Exception ex) {
                ex.printStackTrace();
                Reporter.logThrowable(ex);

                return true;
            }
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (scrollLocked) {
            // Never intercepting while locked keeps a drag from being taken over as a scroll, so
            // the whole gesture stays with the child.
            return false;
        } else {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception ex) {
                Reporter.logThrowable(ex);

                return false;
            }
        }
    }

    @Override
    public int getActualScrollX()
    {
        return getScrollX();
    }

    @Override
    public int getScrollChildWidth()
    {
        // Relies on a first child, which is the whole scrollable content.
        return getChildAt(0).getWidth();
    }

    @Override
    public int getScrollViewWidth()
    {
        return getWidth();
    }

    @Override
    public final void addScrollListener(@Nullable ScrollListener listener) {
        // Listeners accumulate, as in MultiOctaveFakeScrollPiano: the scroll bar and the saved
        // scroll position both listen.
        this.listeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // Listeners run after the base class has updated its position, so getActualScrollX already
        // returns the new value when they read it.
        super.onScrollChanged(l, t, oldl, oldt);

        for (ScrollListener listener : this.listeners) {
            listener.onScrollChanged();
        }
    }

    public void setScrollLock(boolean locked, boolean isDynamicallyUnlocked)
    {
        // Takes effect from the next touch event; the current scroll position is kept.
        scrollLocked = locked;
    }

}
