/*
 * Draws still preview images of the piano screen layouts, one per PianoMode, into bitmaps of a
 * requested size. Each layout is built from strips: renderStrip draws a keyboard for a note range
 * into its own bitmap through createPianoView. render then stacks those strips at fixed fractions
 * of the height onto one ARGB_8888 bitmap, recycles the strips and shades scrollbar bands with
 * translucent black. Preferences come lazily from Koin and decide whether key labels are shown;
 * the Songs mode also draws a bundled MIDI song over the canvas.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Size;

import com.leff_shadowed.midi.MidiFile;

import java.io.IOException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;

import obnotix.android.shared.minipiano.PianoSettings;
import obnotix.android.shared.minipiano.R;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.songs.SongRenderer;
import obnotix.android.shared.visualpiano.HighlightMode;
import obnotix.android.shared.visualpiano.KeyboardLayout;
import obnotix.android.shared.visualpiano.implementations.ContextRendererFactory;
import obnotix.android.shared.visualpiano.implementations.KeyColorScheme;
import obnotix.music.theory.Note;

public final class PreviewRenderer implements KoinComponent {
    private final Lazy preferences;

    public PreviewRenderer() {
        this.preferences = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), (Function0) new PianoPreferencesProvider((KoinComponent) this, null, null));
    }

    @Override
    public final Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    /**
     * Returns null for any mode without a case. The declared IOException belongs to the Songs
     * case, which reads a bundled MIDI resource.
     */
    public final Bitmap render(Context context, PianoFragmentActivity.PianoMode pianoMode, Size size) throws IOException {
        int width = size.getWidth();
        int height = size.getHeight();

        switch (pianoMode) {
            case SingleOctave: {
                Note lowestNote = Note.parse("C4");
                Note highestNote = Note.parse("C5");
                // Only one octave, C4 to C5, drawn at 80% of the width with full height; e.g. a
                // 500 x 200 request yields a 400 x 200 bitmap, narrower than asked.
                return renderStrip(context, lowestNote, highestNote, (int) (width * 0.8f), height, false, HighlightMode.Right);
            }

            case MultiScrollbarPiano: {
                Note lowestNote = Note.parse("C4");
                Note highestNote = Note.parse("E5");
                float h = height;
                // The keyboard strip takes the top 85% and the full-range dark scrollbar 14%. For
                // height 200 that is 170 px and 28 px, with the scrollbar placed at 172, so a 2 px
                // gap separates them.
                Bitmap keyboard = renderStrip(context, lowestNote, highestNote, width, (int) (0.85f * h), false, HighlightMode.None);
                Bitmap scrollbarBitmap = renderStrip(context, PianoSettings.lowestNote, PianoSettings.highestNote, width, (int) (0.14f * h), true, HighlightMode.Both);
                Bitmap joined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(joined);
                canvas.drawBitmap(keyboard, 0f, 0f, new Paint());
                float scrollbarTop = 0.86f * h;
                canvas.drawBitmap(scrollbarBitmap, 0f, scrollbarTop, new Paint());
                // Strips are recycled only after both drawBitmap calls have copied their pixels
                // into joined; drawing a bitmap after recycling it fails.
                keyboard.recycle();
                scrollbarBitmap.recycle();
                Paint shade = new Paint();
                shade.setColor(Color.argb(100, 0, 0, 0));
                // Black at alpha 100 of 255 dims the band from the scrollbar top to the bottom
                // edge, 172 to 200 in the height-200 example, covering the whole scrollbar.
                canvas.drawRect(0f, scrollbarTop, width, h, shade);
                return joined;
            }

            case MultiScrollbarPianoTop: {
                Note lowestNote = Note.parse("C4");
                Note highestNote = Note.parse("E5");
                float h = height;
                Bitmap keyboard = renderStrip(context, lowestNote, highestNote, width, (int) (0.85f * h), false, HighlightMode.None);
                float scrollbarHeight = 0.14f * h;
                Bitmap scrollbarBitmap = renderStrip(context, PianoSettings.lowestNote, PianoSettings.highestNote, width, (int) scrollbarHeight, true, HighlightMode.Both);
                Bitmap joined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(joined);
                canvas.drawBitmap(scrollbarBitmap, 0f, 0f, new Paint());
                // Mirror of the previous case: the scrollbar sits at the top and the keyboard is
                // drawn at 15% of the height. For height 200 the scrollbar covers 0 to 28 and the
                // keyboard starts at 30.
                canvas.drawBitmap(keyboard, 0f, h * 0.15f, new Paint());
                scrollbarBitmap.recycle();
                keyboard.recycle();
                Paint shade = new Paint();
                shade.setColor(Color.argb(100, 0, 0, 0));
                canvas.drawRect(0f, 0f, width, scrollbarHeight, shade);
                return joined;
            }

            case MultiAutoScroll: {
                Note lowestNote = Note.parse("C4");
                Note highestNote = Note.parse("E5");
                // A single keyboard filling the whole requested size, with no scrollbar.
                return renderStrip(context, lowestNote, highestNote, width, height, false, HighlightMode.None);
            }

            case Dual: {
                Note lowestNote = Note.parse("C4");
                Note highestNote = Note.parse("E6");
                float h = height;
                // Two identical halves share one keyboard bitmap and one scrollbar bitmap. For
                // height 200 the keyboard is 85 px and the scrollbar 11 px, drawn at 0 and 86,
                // then again at 100 and 186.
                Bitmap keyboard = renderStrip(context, lowestNote, highestNote, width, (int) (0.425f * h), false, HighlightMode.None);
                Bitmap scrollbarBitmap = renderStrip(context, PianoSettings.lowestNote, PianoSettings.highestNote, width, (int) (h * 0.055f), true, HighlightMode.None);
                Bitmap joined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(joined);
                canvas.drawBitmap(keyboard, 0f, 0f, null);
                float firstScrollbarTop = h * 0.43f;
                canvas.drawBitmap(scrollbarBitmap, 0f, firstScrollbarTop, null);
                float secondKeyboardTop = h * 0.5f;
                canvas.drawBitmap(keyboard, 0f, secondKeyboardTop, null);
                float secondScrollbarTop = h * 0.93f;
                canvas.drawBitmap(scrollbarBitmap, 0f, secondScrollbarTop, null);
                // Each bitmap is drawn twice before either is recycled; recycling between the
                // draws would break the second ones.
                keyboard.recycle();
                scrollbarBitmap.recycle();
                Paint shade = new Paint();
                shade.setColor(Color.argb(100, 0, 0, 0));
                float right = width;
                // Each shade spans a scrollbar plus the gap below it: 86 to 100 and 186 to 200 for
                // height 200.
                canvas.drawRect(0f, firstScrollbarTop, right, secondKeyboardTop, shade);
                canvas.drawRect(0f, secondScrollbarTop, right, h * 1f, shade);
                return joined;
            }

            case Dual2Players: {
                Note lowestNote = Note.parse("C4");
                Note highestNote = Note.parse("E6");
                float h = height;
                Bitmap keyboard = renderStrip(context, lowestNote, highestNote, width, (int) (0.425f * h), false, HighlightMode.None);
                Bitmap scrollbarBitmap = renderStrip(context, PianoSettings.lowestNote, PianoSettings.highestNote, width, (int) (h * 0.055f), true, HighlightMode.None);
                // rotate180 returns new bitmaps, so the originals stay upright for the lower
                // player, and all four are recycled below.
                Bitmap rotatedKeyboard = rotate180(keyboard);
                Bitmap rotatedScrollbar = rotate180(scrollbarBitmap);
                Bitmap joined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(joined);
                canvas.drawBitmap(rotatedScrollbar, 0f, 0f, null);
                // The top player sees the layout upside down. For height 200 the rotated scrollbar
                // is at 0, the rotated keyboard at 14, the upright keyboard at 100 and the
                // scrollbar at 186; the shades cover 0 to 14 and 186 to 200.
                float topKeyboardTop = 0.07f * h;
                canvas.drawBitmap(rotatedKeyboard, 0f, topKeyboardTop, null);
                canvas.drawBitmap(keyboard, 0f, h * 0.5f, null);
                float bottomScrollbarTop = 0.93f * h;
                canvas.drawBitmap(scrollbarBitmap, 0f, bottomScrollbarTop, null);
                keyboard.recycle();
                rotatedKeyboard.recycle();
                scrollbarBitmap.recycle();
                rotatedScrollbar.recycle();
                Paint shade = new Paint();
                shade.setColor(Color.argb(100, 0, 0, 0));
                float right = width;
                canvas.drawRect(0f, 0f, right, topKeyboardTop, shade);
                canvas.drawRect(0f, bottomScrollbarTop, right, h * 1f, shade);
                return joined;
            }

            case Songs: {
                Note lowestNote = Note.parse("C4");
                Note highestNote = Note.parse("E6");
                float h = height;
                HighlightMode highlightMode = HighlightMode.None;
                int keyboardHeight = (int) (0.425f * h);
                Bitmap keyboard = renderStrip(context, lowestNote, highestNote, width, keyboardHeight, false, highlightMode);
                Bitmap scrollbarBitmap = renderStrip(context, PianoSettings.lowestNote, PianoSettings.highestNote, width, (int) (h * 0.055f), true, HighlightMode.Both);
                Bitmap joined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(joined);
                // The keyboard occupies only the lower half. keyboardTop, 100 for height 200, is
                // also passed to setupOffline below along with the width, and keyboardHeight is
                // reused for the layout given to the song renderer.
                float keyboardTop = 0.5f * h;
                canvas.drawBitmap(keyboard, 0f, keyboardTop, null);
                float scrollbarTop = h * 0.93f;
                canvas.drawBitmap(scrollbarBitmap, 0f, scrollbarTop, null);
                keyboard.recycle();
                scrollbarBitmap.recycle();
                Paint shade = new Paint();
                shade.setColor(Color.argb(100, 0, 0, 0));
                canvas.drawRect(0f, scrollbarTop, width, h * 1f, shade);

                SongRenderer songRenderer = new SongRenderer(context, null);
                songRenderer.setupOffline((int) keyboardTop, width);
                // The MIDI data is read from a raw resource; a read or parse failure propagates
                // out of render.
                songRenderer.setSong(new MidiFile(context.getResources().openRawResource(R.raw.preview_song)));

                Note barsLowestNote = Note.parse("C4");
                Note barsHighestNote = Note.parse("E6");
                // This layout uses the same range, width and height as the keyboard drawn at
                // keyboardTop, and is handed to the song renderer rather than drawn as a strip.
                songRenderer.draw(canvas, createPianoView(context, barsLowestNote, barsHighestNote, width, keyboardHeight, false, HighlightMode.None));
                return joined;
            }

            default:
                return null;
        }
    }

    /**
     * A 180 degree rotation keeps the size, so the new bitmap has the source's width and height;
     * filter false skips smoothing, and the source bitmap is left as is.
     */
    private static Bitmap rotate180(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(180f);

        return Bitmap.createBitmap (bitmap, 0, 0, width, height, matrix, false);
    }

    private final Bitmap renderStrip(Context context, Note lowestNote, Note highestNote, int width, int height, boolean isDark, HighlightMode highlightMode) {
        // Bitmap.createBitmap throws IllegalArgumentException for a zero or negative size, which
        // small requests can produce. For example, a height of 10 gives a Dual scrollbar of (int)
        // 0.55 = 0, which is clamped here to 1.
        if (height <= 0) {
            height = 1;
        }
        if (width <= 0) {
            width = 1;
        }
        Bitmap bitmap = Bitmap.createBitmap (width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        createPianoView(context, lowestNote, highestNote, width, height, isDark, highlightMode).draw(canvas, null);

        return bitmap;
    }

    private final KeyboardLayout createPianoView(Context context, Note lowestNote, Note highestNote, int width, int height, boolean isDark, HighlightMode highlightMode) {
        // Scrollbar strips (isDark true) get the dark color scheme. Key labels are shown unless
        // the preferences hide them, and hideKeyLabels is queried on every call rather than cached
        // here.
        ContextRendererFactory contextRendererFactory = new ContextRendererFactory (context, isDark ? KeyColorScheme.DARK : KeyColorScheme.DEFAULT, isDark, !((PianoPreferences) preferences.getValue()).hideKeyLabels());

        contextRendererFactory.disable();

        return new KeyboardLayout (lowestNote, highestNote, width, height, contextRendererFactory, false, highlightMode);
    }
}
