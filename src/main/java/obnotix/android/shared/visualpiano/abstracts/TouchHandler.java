/*
 * Abstract touch strategy bound to one TouchPiano; subclasses return a boolean result for each
 * MotionEvent in handleTouch.
 */
package obnotix.android.shared.visualpiano.abstracts;

import android.view.MotionEvent;

import obnotix.android.shared.visualpiano.implementations.pianos.TouchPiano;

public abstract class TouchHandler
{
    protected TouchPiano piano;

    public TouchHandler(TouchPiano piano)
    {
        this.piano = piano;
    }

    public abstract boolean handleTouch(MotionEvent event);
}
