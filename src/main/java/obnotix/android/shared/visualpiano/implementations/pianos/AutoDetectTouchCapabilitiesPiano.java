/*
 * Chooses the touch handler once, while the piano is built: a device that reports multi-touch gets
 * a MultiTouchNoteHandler, and any other device gets a SingleTouchHandler. Every key lookup goes
 * through getKeyAt, which hands it to findKey so that subclasses have a single hook to override.
 */
package obnotix.android.shared.visualpiano.implementations.pianos;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import obnotix.android.shared.visualpiano.abstracts.PianoKey;

/**
 * A touch piano that installs its touch handler for the device: multi-touch (which also takes
 * notes from outside by number) where the screen has it, else single touch.
 */
public class AutoDetectTouchCapabilitiesPiano extends TouchPiano {

    public AutoDetectTouchCapabilitiesPiano(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
            setTouchManager(new MultiTouchNoteHandler(this));
        } else {
            setTouchManager(new SingleTouchHandler(this));
        }
    }

    /**
     * The key under a touch point in view coordinates; subclasses that shift their drawing shift
     * the point here.
     */
    @Nullable
    public PianoKey findKey(int pointerId, int x, int y) {
        // Calls the parent's lookup explicitly, not this class's getKeyAt, because that one leads
        // back into findKey and would recurse without end.
        return super.getKeyAt(pointerId, x, y);
    }

    @Override
    public PianoKey getKeyAt(int pointerId, int x, int y) {
        // Routes all touch lookups through findKey, so an override of findKey also changes what
        // the touch handlers see.
        return findKey(pointerId, x, y);
    }
}
