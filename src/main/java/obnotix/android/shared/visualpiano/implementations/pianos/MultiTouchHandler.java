/*
 * Turns Android multi-touch events into key presses and releases on a TouchPiano, tracking which
 * key each finger holds. handleTouchEvent presses the key under a new pointer on down events. On
 * move events it compares each pointer's current key with the one stored for its id and presses or
 * releases to match. On up or cancel it releases. The pressedKeys array, indexed by pointer id, is
 * the state all these paths share, and it changes only through pressKey, releaseKey and
 * releaseAllKeys.
 */
package obnotix.android.shared.visualpiano.implementations.pianos;

import android.view.MotionEvent;

import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.visualpiano.PianoSettings;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.android.shared.visualpiano.abstracts.TouchHandler;

/**
 * Multi-touch piano touch controller.
 */
public class MultiTouchHandler extends TouchHandler {
    /**
     * MAX_POINTERS is how many pointers we handle. That is, the maximum
     * number of notes that we will attempt to resolve/play at any moment.
     */
    final private static int MAX_POINTERS = 20;
    /**
     * Slot i holds the key held by pointer id i, or null; ids index it directly, so it covers ids
     * 0 to 19.
     */
    private PianoKey[] pressedKeys = new PianoKey[MAX_POINTERS];

    public MultiTouchHandler(TouchPiano piano) {
        super(piano);
    }

    @Override
    public final boolean handleTouch(MotionEvent event) {
        boolean result = true;
        try {
            result = this.handleTouchEvent(event);
        } catch (Exception e) {
            Reporter.logThrowable(e);
            result = false;
            // After a failure every recorded key is released and a redraw is requested, so no note
            // stays down from a half-handled event.
            this.releaseAllKeys();
            this.piano.postInvalidate();
        }
        return result;
    }

    /**
     * Synchronized so the stored keys are changed by one event at a time.
     */
    private synchronized boolean handleTouchEvent(MotionEvent event) {
        boolean handled;
        final int action = event.getAction();
        final int actionMasked = event.getActionMasked();

        switch (actionMasked) {
            case MotionEvent.ACTION_MOVE:
                for (int pointerIndex = 0; pointerIndex < event.getPointerCount();pointerIndex++) {
                    final int pid = event.getPointerId(pointerIndex);
                    final PianoKey newkey = getKeyAtPointer(event, pointerIndex);
                    final PianoKey oldkey = this.pressedKeys[pid];

                    // A pointer with no stored key starts a press only when it moves onto a key;
                    // for example, a finger that went down between keys sounds a note once it
                    // slides onto one.
                    if (oldkey == null) {
                        if (newkey != null) {
                            pressKey(newkey, pid);
                        }
                        continue;
                    }
                    if (newkey == null) {
                        releaseKey(pid);
                        continue;
                    }
                    // Sliding from one key to another releases the old key before pressing the new
                    // one; staying on the same key does nothing, so moves within a key don't
                    // retrigger it.
                    if (oldkey != newkey) {
                        releaseKey(pid);
                        pressKey(newkey, pid);
                        continue;
                    }
                }
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // For ACTION_UP the index comes from getActionIndex; for ACTION_POINTER_UP it is
                // decoded from the action bits.
                releaseKey(event.getPointerId(getPointerIndex(event, action, actionMasked)));
                handled = true;
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                final int pointerIndex = getPointerIndex(event, action, actionMasked);
                final int pid = event.getPointerId(pointerIndex);
                final PianoKey key = getKeyAtPointer(event, pointerIndex);

                if (key != null) {
                    pressKey(key, pid);
                }
                handled = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the gesture without a per-pointer up, so every stored key is
                // released.
                releaseAllKeys();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private final PianoKey getKeyAtPointer(MotionEvent event, int pointerIndex) {
        int x = (int)event.getX(pointerIndex);
        int y = (int)event.getY(pointerIndex);
        // The pointer id argument is passed as 0; position alone picks the key.
        return this.piano.getKeyAt(0, x, y);
    }

    private static int getPointerIndex(MotionEvent event, int action, int actionMasked) {
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                return event.getActionIndex();
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Example: action 0x0105 is ACTION_POINTER_DOWN (5) for pointer index 1, since
                // (0x0105 & 0xff00) >> 8 = 1.
                return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        // Only other actions reach this; handleTouchEvent calls this method just for the four up
        // and down cases.
        return -1;
    }

    private void pressKey(PianoKey key, int pointerId) {
        if (key == null) {
            return;
        }
        // A key already down, for example under another finger, is not pressed again and is not
        // recorded for this pointer, so only the first finger on a key owns its release.
        if (!key.isPressed()) {
            this.piano.pressKey(key, 1.0f, PianoSettings.enableHaptics);
            this.pressedKeys[pointerId] = key;
        }
    }

    private void releaseKey(int pointerId) {
        PianoKey key = this.pressedKeys[pointerId];

        if (key == null) {
            return;
        }
        // The slot is cleared only while the key is still pressed; a key released elsewhere keeps
        // its entry until this pointer records another key or releaseAllKeys runs.
        if (key.isPressed()) {
           this.piano.releaseKey(key);
           this.pressedKeys[pointerId] = null;
        }
    }

    private void releaseAllKeys() {
        for (int i = 0; i < MAX_POINTERS; i++) {
            PianoKey key = this.pressedKeys[i];
            if (key == null) {
                continue;
            }
            // Unlike releaseKey, this releases without checking isPressed and clears every slot.
            this.piano.releaseKey(key);
            this.pressedKeys[i] = null;
        }
    }
}
