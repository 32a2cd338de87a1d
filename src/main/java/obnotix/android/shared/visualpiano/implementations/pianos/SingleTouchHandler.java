/*
 * Tracks a single finger: down presses the key under it, moving onto another key swaps the press,
 * moving off every key releases, and up or cancel releases the held key. pressedKey is the only
 * state, and a redraw is requested after every event.
 */
package obnotix.android.shared.visualpiano.implementations.pianos;

import android.view.MotionEvent;

import obnotix.android.shared.visualpiano.PianoSettings;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.android.shared.visualpiano.abstracts.TouchHandler;

public final class SingleTouchHandler extends TouchHandler {
    private PianoKey pressedKey;

    public SingleTouchHandler(TouchPiano piano) {
        super(piano);
    }

    @Override
    public final boolean handleTouch(MotionEvent e) {
        boolean isHandled = false;

        final int x = (int)e.getX();
        final int y = (int)e.getY();
        // getAction is compared unmasked, so second-finger events such as ACTION_POINTER_DOWN with
        // index bits match no branch and return false.
        final int action = e.getAction();

        PianoKey key = this.piano.getKeyAt(0, x, y);

        if (action == MotionEvent.ACTION_MOVE) {
            if (this.pressedKey == null) {
                if (key != null) {
                    this.piano.pressKey(key, 1.0f, PianoSettings.enableHaptics);
                    this.pressedKey = key;
                }
            } else {
                if (key == null) {
                    this.piano.releaseKey(this.pressedKey);
                    this.pressedKey = null;
                } else if (this.pressedKey != key) {
                    this.piano.releaseKey(this.pressedKey);
                    this.pressedKey = null;
                    this.piano.pressKey(key, 1.0f, PianoSettings.enableHaptics);
                    this.pressedKey = key;
                }
            }
            isHandled = true;
        } else if (action == MotionEvent.ACTION_DOWN) {
            if (key != null) {
                this.piano.pressKey(key, 1.0f, PianoSettings.enableHaptics);
                this.pressedKey = key;
            }
            isHandled = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (this.pressedKey != null) {
                this.piano.releaseKey(this.pressedKey);
                this.pressedKey = null;
            }
            isHandled = true;
        }

        this.piano.postInvalidate();
        return isHandled;
    }
}
