/*
 * SurfaceView base for a piano that draws a subclass-built KeyboardLayout. The constructor
 * registers the view for its own surface callbacks, whose methods subclasses must supply. Every
 * onLayout rebuilds the keyboard through createKeyboard. onDraw passes the visible rect as given,
 * without the widening the View-based Piano applies.
 */
package obnotix.android.shared.visualpiano.abstracts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import obnotix.android.shared.visualpiano.KeyboardLayout;

/**
 * Extension of SurfaceView to implement a piano.
 */
public abstract class SurfaceViewPiano extends SurfaceView implements SurfaceHolder.Callback
{
    protected KeyboardLayout keyboard;
    protected Rect visibleRect;
    private boolean initialized;
    private OnFinishedInitializingListener listener;

    public void setVisibleRect(Rect rect)
    {
        this.visibleRect = rect;
    }

    public SurfaceViewPiano(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // A new layout is created on every layout pass, so key state kept in the old layout is
        // dropped.
        keyboard = createKeyboard();
    }

    protected abstract KeyboardLayout createKeyboard();

    @Override
    public void onDraw(Canvas canvas)
    {
        if (!initialized)
        {
            keyboard.draw(canvas, visibleRect);
            initialized = true;
        }

        keyboard.draw(canvas, visibleRect);
    }

    public interface OnFinishedInitializingListener
    {}

    public void setOnFinishedInitializingListener(OnFinishedInitializingListener listener)
    {
        this.listener = listener;
    }
}
