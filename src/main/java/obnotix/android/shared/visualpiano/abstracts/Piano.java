/*
 * View base class for a piano. Subclasses build its KeyboardLayout, and this class rebuilds that
 * layout and draws it. configure only stores the range, touch and highlight options. The layout is
 * rebuilt by createKeyboard only on a size change or refreshKeyboard, and each rebuild is
 * bracketed by the task list's OnSizeChanged running flag. onDraw passes the widened visible rect
 * to the layout, bracketed by the OnDraw flag.
 */
package obnotix.android.shared.visualpiano.abstracts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import obnotix.android.shared.visualpiano.HighlightMode;
import obnotix.android.shared.visualpiano.KeyboardLayout;
import obnotix.music.theory.Note;

public abstract class Piano extends View
{
    protected KeyboardLayout keyboard;
    protected HighlightMode highlightMode = HighlightMode.Both;
    protected Note lowestNote;
    protected Note highestNote;
    protected Rect visibleRect;
    private DrawTaskList drawTasks = new DrawTaskList();

    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private boolean layoutPending = false;
    private boolean touchAreaExpanded;

    public Piano(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setVisibleRect(Rect rect)
    {
        // Widens the rect by a quarter of its width on each side, so keys just off-screen are
        // already drawn while scrolling. A width of 400 grows by 100 on each side to 600.
        int scrollOffset = (int) (rect.width() * .25F);

        Rect expandedRect = new Rect(rect);
        expandedRect.inset(-scrollOffset, 0);

        this.visibleRect = expandedRect;
    }

    protected int getActualPianoWidth()
    {
        return this.getWidth();
    }

    public final void addTask(PianoTask task)
    {
        drawTasks.add(task);
    }

    public boolean getTouchAreaIsExpanded()
    {
        return this.touchAreaExpanded;
    }

    /**
     * Does not rebuild the layout; call refreshKeyboard afterwards for the new values to be drawn.
     */
    public final void configure(Note lowest, Note highest, boolean expandTouchArea, HighlightMode highlightMode)
    {
        this.lowestNote = lowest;
        this.highestNote = highest;
        this.touchAreaExpanded = expandTouchArea;
        this.highlightMode = highlightMode;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        drawTasks.setRunning(PianoTask.RedrawReason.OnSizeChanged, true);
        keyboard = createKeyboard();
        invalidate();
        drawTasks.setRunning(PianoTask.RedrawReason.OnSizeChanged, false);
    }

    public final void refreshKeyboard()
    {
        drawTasks.setRunning(PianoTask.RedrawReason.OnSizeChanged, true);
        keyboard = createKeyboard();
        invalidate();
        drawTasks.setRunning(PianoTask.RedrawReason.OnSizeChanged, false);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Skips drawing until a layout exists and the view has a non-zero size.
        if (keyboard == null || getHeight() == 0 || getWidth() == 0)
            return;

        drawTasks.setRunning(PianoTask.RedrawReason.OnDraw, true);

        keyboard.draw(canvas, visibleRect);

        drawTasks.setRunning(PianoTask.RedrawReason.OnDraw, false);
    }

    public KeyboardLayout getKeyboard()
    {
        return keyboard;
    }

    protected abstract KeyboardLayout createKeyboard();
}
