/*
 * An on-screen piano view that moves touch handling off the UI thread and reports key changes to a
 * listener. onTouchEvent copies each MotionEvent into a bounded queue, and a thread started by
 * setTouchManager takes the events, passes them to the TouchHandler and recycles them. The handler
 * calls pressKey and releaseKey, which mark the key on the keyboard layout, request a redraw and
 * notify keyListener; pressKeyByNote and releaseKeyByNote reach the same steps by note number.
 * Detaching from the window stops that thread and attaching again starts a new one, so
 * setTouchManager must run before touches arrive. createKeyboard builds the keyboard from keyType
 * and the note range.
 */
package obnotix.android.shared.visualpiano.implementations.pianos;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.visualpiano.KeyboardLayout;
import obnotix.android.shared.visualpiano.PianoSettings;
import obnotix.android.shared.visualpiano.RegionManager;
import obnotix.android.shared.visualpiano.abstracts.KeyEventListener;
import obnotix.android.shared.visualpiano.abstracts.KeyFactory;
import obnotix.android.shared.visualpiano.abstracts.NoteInputListener;
import obnotix.android.shared.visualpiano.abstracts.Piano;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.android.shared.visualpiano.abstracts.TouchHandler;
import obnotix.android.shared.visualpiano.implementations.ContextRendererFactory;
import obnotix.android.shared.visualpiano.implementations.KeyColorScheme;
import obnotix.android.shared.visualpiano.implementations.KeyLabelFactory;
import obnotix.android.shared.visualpiano.implementations.KeyRendererFactory;
import obnotix.music.theory.Accidental;
import obnotix.music.theory.Note;
import obnotix.music.harmony.NoteRangeBuilder;

/**
 * Touch piano view: queues touch events for a background handler thread
 * and builds its keyboard from the selected key type.
 */
public class TouchPiano extends Piano implements PianoControl {

    private TouchHandler touchHandler;
    protected KeyEventListener keyListener;
    /**
     * Holds copies of incoming events, at most 250; each setTouchManager call creates a new one.
     */
    ArrayBlockingQueue<MotionEvent> eventQueue;
    private Thread thread;
    /**
     * Set on detach and cleared on the next attach. The handler loop checks it before each take.
     */
    private boolean stopped = false;

    public enum KeyType {
        Default,
        HighRes,
        HighResWithNoteLabels
    }
    /**
     * HighRes unless setKeyType is called before the keyboard is built.
     */
    protected KeyType keyType = KeyType.HighRes;

    public TouchPiano(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.postInvalidate();
    }

    public NoteInputListener getNoteInputListener() {
        // Only a MultiTouchNoteHandler can supply a listener; with any other handler, or none,
        // this returns null.
        if (this.touchHandler instanceof MultiTouchNoteHandler) {
            return ((MultiTouchNoteHandler) this.touchHandler).createNoteInputListener();
        }
        return null;
    }

    public int getNumberOfKeys() {
        if (this.keyboard != null) {
            RegionManager keyManager = this.keyboard.getKeyManager();
            return keyManager.getKeys().size();
        }
        return 0;
    }

    public void setTouchManager(TouchHandler touchHandler) {
        Reporter.init();
        this.touchHandler = touchHandler;
        // Each call replaces the queue and starts another thread; onAttachedToWindow relies on
        // this to restart after a detach.
        this.eventQueue = new ArrayBlockingQueue<>(250);

        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(!stopped) {
                    MotionEvent m = null;
                    // take blocks until an event arrives. An interrupt from onDetachedFromWindow
                    // wakes it and ends this thread; a later attach starts a new one.
                    try {
                        m = eventQueue.take();
                        // The handler's return value is discarded; onTouchEvent already answered
                        // the framework when it queued the event.
                        TouchPiano.this.touchHandler.handleTouch(m);
                        // Once taken, the copy made in onTouchEvent belongs to this thread, so it
                        // is recycled here after handling.
                        m.recycle();
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        // Other failures are logged and the loop goes on with the next event.
                        e.printStackTrace();
                        Reporter.logThrowable(e);
                    }
                }
            }
        }, "MotionEventHandler");
        // Priority NORM_PRIORITY + 2, that is 7, so touch handling runs ahead of ordinary threads.
        this.thread.setPriority(Thread.NORM_PRIORITY+2);
        this.thread.start();
    }

    public void setOnKeyEventListener(KeyEventListener keyListener) {
        this.keyListener = keyListener;
    }

    public void setKeyType(KeyType keyType) { this.keyType = keyType; }

    @Override
    protected final KeyboardLayout createKeyboard() {

        KeyFactory keyFactory;

        // Fills in the default range first, since KeyboardLayout needs both ends.
        this.initKeyRange();

        switch (this.keyType) {
            case HighRes:
                // HighRes and the labelled type draw from KeyColorScheme.normalCache, the cache
                // BackdropLoader fills at compact size.
                keyFactory = new ContextRendererFactory(
                    this.getContext(),
                    KeyColorScheme.normalCache,
                        false,
                        PianoSettings.useCompactScale);
                break;
            case Default:
                // Default and any unmatched type both use the plain renderer.
                keyFactory = new KeyRendererFactory();
                break;
            case HighResWithNoteLabels:
                keyFactory = new KeyLabelFactory(
                    this.getContext(), KeyColorScheme.normalCache,
                        Color.parseColor("#99CC33"),
                        PianoSettings.useCompactScale
                );
                break;
            default:
                keyFactory = new KeyRendererFactory();
        }

        KeyboardLayout keyboard = new KeyboardLayout(
            lowestNote,
            highestNote,
            getActualPianoWidth(),
            getHeight(),
            keyFactory,
            this.getTouchAreaIsExpanded(),
            this.highlightMode
        );

        return keyboard;
    }

    private void initKeyRange() {
        // If either end is unset, both are replaced, giving F4 to F6.
        if (lowestNote == null || highestNote == null) {
            lowestNote = Note.fromName("F4");
            highestNote = Note.fromName("F6");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent m) {
        boolean result;

        // The framework may recycle the event it passes in once this returns, so the queue gets
        // its own copy.
        MotionEvent copy = MotionEvent.obtain(m);
        result = this.eventQueue.offer(copy);
        // offer doesn't block; when 250 events are already waiting, the copy is recycled and false
        // tells the framework the event was not consumed.
        if (!result) {
            copy.recycle();
        }
        return result;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A spec of 0 is UNSPECIFIED mode with no size; the view then sizes itself from its key
        // range instead of the parent's limits.
        if (widthMeasureSpec == 0 || heightMeasureSpec == 0) {
            int setWidth, setHeight;

            this.initKeyRange();

            int numberOfWhiteKeys = 0;
            List<Note> notes = NoteRangeBuilder.buildRange(lowestNote, highestNote);

            for (Note note : notes) {
                if (note.pitch().accidental().equals(Accidental.NATURAL)) {
                    numberOfWhiteKeys++;
                }
            }

            // Each white key gets a tenth of the screen width.
            int space = getContext().getResources().getDisplayMetrics().widthPixels;
            // Example: a 1080-pixel-wide screen gives 108 per white key, so 15 white keys make the
            // view 1620 wide.
            space = space / 10;
            int absoluteWidth = space * numberOfWhiteKeys;

            setWidth = absoluteWidth;
            // Height follows the parent's current height.
            setHeight = ((View)this.getParent()).getHeight();

            setMeasuredDimension(setWidth, setHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * pointerId is not used; lookup is by position, and the result is null while no keyboard
     * exists.
     */
    public PianoKey getKeyAt(int pointerId, int x, int y) {
        if (this.keyboard != null) {
            return this.keyboard.getKeyAt(x,y);
        }
        return null;
    }

    @Override
    public final PianoKey getKeyAt(int pointerId, int number) {
        if (this.keyboard != null) {
            return this.keyboard.getKeyManager().getKeyByNote(number);
        }
        return null;
    }

    @Override
    public void setKeyState(int pointerId, PianoKey key, boolean isPressed) {
        if (this.keyboard != null) {
            this.keyboard.setKeyPressed(key, isPressed);
        }
    }

    public RegionManager getKeyContainer() {
        if (this.keyboard != null) {
            return this.keyboard.getKeyManager();
        }
        return null;
    }

    public final void pressKey(PianoKey key, float amount, boolean fromTouch) {
        // Unlike pressKeyByNote, this reads the keyboard without a null check.
        this.keyboard.setKeyPressed(key, true);
        this.postInvalidate();

        if (this.keyListener != null) {
            this.keyListener.onKeyPressed(key, amount, fromTouch);
        }
    }

    public final void releaseKey(PianoKey key) {
        this.keyboard.setKeyPressed(key, false);
        this.postInvalidate();

        if (this.keyListener != null) {
            this.keyListener.onKeyReleased(key);
        }
    }

    @Override
    public final void setSustain(boolean isSustained) {
        if (this.keyListener != null) {
            this.keyListener.onSustainChanged(isSustained);
        }
    }

    /**
     * A note number with no key on this keyboard is ignored.
     */
    public final void pressKeyByNote(int noteNumber, float amount, boolean fromTouch) {
        // The keyboard is read before the null check on its key manager.
        RegionManager keyManager = this.keyboard.getKeyManager();
        if (keyManager != null) {
            PianoKey key = keyManager.getKeyByNote(noteNumber);
            if (key != null) {
                this.pressKey(key, amount, fromTouch);
            }
        }
    }

    public final void releaseKeyByNote(int noteNumber) {
        RegionManager keyManager = this.keyboard.getKeyManager();
        if (keyManager != null) {
            PianoKey key = keyManager.getKeyByNote(noteNumber);
            if (key != null) {
                // Same steps as releaseKey, reached by note number.
                this.keyboard.setKeyPressed(key, false);
                this.postInvalidate();

                if (this.keyListener != null) {
                    this.keyListener.onKeyReleased(key);
                }
            }
        }
    }

    @Override
    public final void releaseAllKeys() {
        try {
            // Walks a copy of the active keys; any exception is only printed, and keys after the
            // failing one are not released.
            for(PianoKey key : new ArrayList<PianoKey>(this.keyboard.getKeyManager().getActiveKeys())) {
                this.keyboard.setKeyPressed(key, false);
                this.postInvalidate();

                if (this.keyListener != null) {
                    this.keyListener.onKeyReleased(key);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach ended the handler thread, so touches need a new one.
        if (this.stopped && this.touchHandler != null) {
            this.stopped = false;
            this.setTouchManager(this.touchHandler);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // stopped is set before the interrupt so the loop ends whether the thread is blocked in
        // take or between events.
        this.stopped = true;

        if (this.thread != null) {
            this.thread.interrupt();
        }

        this.thread = null;
    }

    @Override
    public final boolean containsKey(PianoKey key) {
        RegionManager keyContainer = this.keyboard.getKeyManager();

        for (PianoKey candidate : keyContainer.getKeys()) {
            // Identity, not equals: only the very same key object counts.
            if (candidate == key) {
                return true;
            }
        }

        return false;
    }
}
