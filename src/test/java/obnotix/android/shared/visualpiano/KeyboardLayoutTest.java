/*
 * Tests KeyboardLayout's hit testing and drawing on a one-octave keyboard that octave() builds, C4
 * to B4 across 700 by 200 px. Points are mapped to keys through getKeyAt, and noteAt turns the key
 * it hits into a note name, or null. One test turns on the full touch area to check which key wins
 * where touch rectangles overlap. Another draws into a real bitmap with native graphics to check
 * that a key entering the visible rect is painted.
 */
package obnotix.android.shared.visualpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.android.shared.visualpiano.implementations.KeyRendererFactory;
import obnotix.music.theory.Note;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyboardLayoutTest {

    /**
     * The boolean sets fullTouchArea; white keys are 700 / 7 = 100 px wide, so C4 spans x 0..100,
     * D4 100..200, E4 200..300 and F4 300..400.
     */
    private static KeyboardLayout octave(boolean fullTouchArea) {
        // C4..B4: seven white keys of 100 px, black keys on the upper part.
        return new KeyboardLayout(Note.parse("C4"), Note.parse("B4"), 700, 200,
                new KeyRendererFactory(), fullTouchArea, HighlightMode.None);
    }

    private static String noteAt(KeyboardLayout layout, int x, int y) {
        PianoKey key = layout.getKeyAt(x, y);
        return key == null ? null : key.getNote().toString();
    }

    @Test
    public void keyLookupAtAPoint() {
        KeyboardLayout layout = octave(false);
        // Twelve keys for the chromatic octave C4..B4, seven of them white.
        assertEquals(12, layout.getKeyManager().getKeys().size());
        assertEquals(7, layout.getKeyManager().getWhiteKeys().size());

        // Lower part: white keys.
        assertEquals("C4", noteAt(layout, 50, 190));
        assertEquals("B4", noteAt(layout, 690, 190));
        // Upper part at a key boundary: the black key between.
        assertEquals("C#4", noteAt(layout, 100, 20));
        // x=600 is the A4/B4 boundary, A4 spanning 500..600, so the black key met there is A#4; in
        // the same way, x=100 lies between C4 and D4.
        assertEquals("A#4", noteAt(layout, 600, 20));
        // Upper part between E and F, where no black key lies: the white key drawn there.
        assertEquals("E4", noteAt(layout, 290, 20));
        // x=290 and x=310 lie on either side of the E4/F4 boundary at 300, where no black key
        // sits, so the upper part yields the white key itself.
        assertEquals("F4", noteAt(layout, 310, 20));
        // Outside the keyboard.
        assertNull(noteAt(layout, 750, 100));
    }

    @Test
    public void blackKeysWinWhereTouchAreasOverlap() {
        KeyboardLayout layout = octave(true);
        // Keys are looked up here by MIDI number: 60 is C4, 61 C#4 and 62 D4.
        PianoKey cSharp = layout.getKeyManager().getKeyByNote(61);
        int x = cSharp.getKeyRect().centerX();
        // With full touch areas, a white neighbour's touch rect also covers C#4's centre at y=10,
        // so the overlap is real before the lookup is checked.
        assertTrue(layout.getKeyManager().getKeyByNote(60).getTouchRect().contains(x, 10)
                || layout.getKeyManager().getKeyByNote(62).getTouchRect().contains(x, 10));
        // getKeyAt must then return the black key, not the white one whose touch rect also
        // contains the point.
        assertEquals("C#4", noteAt(layout, x, 10));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void keyScrolledIntoTheVisibleRectIsDrawn() {
        KeyboardLayout layout = octave(false);
        Bitmap bitmap = Bitmap.createBitmap(700, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The first draw covers x 0..250; the second, 60..310, reaches into F4 (300..400) for the
        // first time.
        layout.draw(canvas, new Rect(0, 0, 250, 200));
        // Scrolled right by less than a key: F4 (300..400) comes into view.
        layout.draw(canvas, new Rect(60, 0, 310, 200));
        // x=350 lies outside the second rect yet holds the key fill, so a key that only partly
        // enters the visible rect is still drawn across its whole width.
        assertEquals(Color.parseColor("#F5F5F5"), bitmap.getPixel(350, 190));
    }
}
