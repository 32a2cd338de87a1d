/*
 * Exercises TouchPiano and MultiOctaveFakeScrollPiano as real views. Each test lays a view out at
 * a fixed size, dispatches synthetic MotionEvents, and reads the results through a
 * KeyEventListener, getKeyAt and rendered bitmaps. Key events are gathered in a synchronized list
 * and awaited by polling, because the listener may be called after dispatchTouchEvent returns.
 * Native graphics mode is on for the whole class, so draw produces real pixels that can be
 * compared before and after a press. The fake-scroll test checks how view coordinates map to keys
 * through the scroll offset, and how the scroll is clamped at the end of the content.
 */
package obnotix.android.shared.visualpiano.implementations.pianos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.visualisation.MultiOctaveFakeScrollPiano;
import obnotix.android.shared.visualpiano.HighlightMode;
import obnotix.android.shared.visualpiano.abstracts.KeyEventListener;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.music.theory.Note;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchPianoTest {

    /**
     * Without an exact measure and layout the view has no size, and touches would reach no key.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Down time and event time are both now and the meta state is 0; each event stands alone, so a
     * DOWN and its UP carry unrelated down times.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Waits up to 200 × 10 ms, about 2 seconds, and returns quietly on timeout; the caller's
     * assertion then fails on the missing or wrong event.
     */
    private static void awaitEvents(List<String> events, int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void touchOnAKeyReportsItsNoteAndDrawsItPressed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The single octave screen's piano, set up as KeyboardFragment does.
        View root = activity.getLayoutInflater().inflate(AppResources.Layout.single_octave_piano, null);
        TouchPiano piano = root.findViewById(AppResources.Id.touch_piano);
        piano.configure(Note.parse("C4"), Note.parse("C5"), false, HighlightMode.Right);
        piano.setKeyType(TouchPiano.KeyType.HighRes);

        List<String> events = Collections.synchronizedList(new ArrayList<>());
        piano.setOnKeyEventListener(new KeyEventListener() {
            @Override public void onKeyPressed(PianoKey key, float velocity, boolean fromTouch) {
                events.add("press " + key.getNote() + " " + velocity);
            }
            @Override public void onKeyReleased(PianoKey key) {
                events.add("release " + key.getNote());
            }
            @Override public void onSustainChanged(boolean isSustained) {}
        });
        // Attached to the activity before layout, as it would be on screen.
        activity.setContentView(root);
        // C4..C5: eight white keys of 100 px.
        layout(root, 800, 200);

        // A snapshot of the unpressed keyboard, to compare with the pressed one.
        Bitmap before = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888);
        piano.draw(new Canvas(before));

        // x=150 lies in the second white key (100..200), D4; y=190 is near the bottom, below any
        // black key.
        touch(piano, MotionEvent.ACTION_DOWN, 150, 190);
        awaitEvents(events, 1);
        // The velocity reported for this touch is 1.0.
        assertEquals("press D4 1.0", events.get(0));
        PianoKey d4 = piano.getKeyAt(0, 62);
        assertTrue(d4.isPressed());

        Bitmap pressed = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888);
        piano.draw(new Canvas(pressed));
        // The touched key's pixel changes, while x=250 inside the untouched E4 stays the same, so
        // the press changes only D4's area.
        assertNotEquals(before.getPixel(150, 190), pressed.getPixel(150, 190));
        assertEquals(before.getPixel(250, 190), pressed.getPixel(250, 190));

        // An UP at the same point releases D4 and clears its pressed state.
        touch(piano, MotionEvent.ACTION_UP, 150, 190);
        awaitEvents(events, 2);
        assertEquals("release D4", events.get(1));
        assertTrue(!d4.isPressed());
    }

    @Test
    public void fakeScrollPianoFindsKeysUnderTheScrolledContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built directly in code with an empty attribute set, rather than inflated from a layout.
        MultiOctaveFakeScrollPiano piano = new MultiOctaveFakeScrollPiano(activity,
                Robolectric.buildAttributeSet().build());
        // C4..B5 spans two octaves, fourteen white keys.
        piano.configure(Note.parse("C4"), Note.parse("B5"), false, HighlightMode.Both);
        // Ten of the fourteen white keys visible: 80 px each, 1120 px of content.
        layout(piano, 800, 200);

        // At scroll 0, x=40 lies inside the first 80 px key, C4.
        assertEquals("C4", piano.getKeyAt(0, 40, 190).getNote().toString());
        piano.scrollTo(240, 0);
        // After a 240 px scroll, x=40 maps to content x=280, in the fourth white key (240..320):
        // C4, D4, E4, F4.
        assertEquals("F4", piano.getKeyAt(0, 40, 190).getNote().toString());
        // The scroll stops where the content ends.
        piano.scrollBy(1000, 0);
        // 1120 px of content minus the 800 px view leaves 320 as the largest scroll, however far
        // scrollBy asks to go.
        assertEquals(320, piano.getActualScrollX());
    }

    @Test
    public void touchesAreHandledAfterThePianoIsDetachedAndAttachedAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = activity.getLayoutInflater().inflate(AppResources.Layout.single_octave_piano, null);
        TouchPiano piano = root.findViewById(AppResources.Id.touch_piano);
        piano.configure(Note.parse("C4"), Note.parse("C5"), false, HighlightMode.None);
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        piano.setOnKeyEventListener(new KeyEventListener() {
            @Override public void onKeyPressed(PianoKey key, float velocity, boolean fromTouch) {
                events.add("press " + key.getNote());
            }
            @Override public void onKeyReleased(PianoKey key) {}
            @Override public void onSustainChanged(boolean isSustained) {}
        });
        // The view has to be taken off its parent before setContentView can add it again, since
        // Android refuses to add a view that already has a parent; together these steps detach and
        // reattach the piano.
        activity.setContentView(root);
        ((ViewGroup) root.getParent()).removeView(root);
        activity.setContentView(root);
        layout(root, 800, 200);

        touch(piano, MotionEvent.ACTION_DOWN, 150, 190);
        awaitEvents(events, 1);
        // The whole list must equal a single press, so a touch handled twice after reattaching
        // fails here.
        assertEquals(Collections.singletonList("press D4"), events);
    }
}
