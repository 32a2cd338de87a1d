/*
 * Builds the geometry of an on-screen piano for a note range and draws it. The constructor creates
 * one key per note through the factory, marks the end keys, and splits the keys in a
 * RegionManager. It then gives white keys equal slices of the width and places each black key
 * relative to the white key below it. Finally it attaches every key to the shared manager and
 * builds the touch lookup. draw renders only the keys crossing the visible rect, caching that
 * subset between frames. Scale and offsets are read from PianoSettings at construction, so later
 * changes there affect only new layouts.
 */
package obnotix.android.shared.visualpiano;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;

import obnotix.android.shared.visualpiano.abstracts.KeyFactory;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.android.shared.visualpiano.implementations.ContextRendererFactory;
import obnotix.android.shared.visualpiano.implementations.RegionProvider;
import obnotix.music.harmony.NoteRangeBuilder;
import obnotix.music.theory.Accidental;
import obnotix.music.theory.Note;
import obnotix.music.theory.NoteName;

public class KeyboardLayout
{
    /**
     * Makes every key in the range; the layout keeps it only during construction.
     */
    private KeyFactory keyFactory;
    private int width;
    private int height;

    private HighlightMode highlightMode;
    /**
     * When true, each touch rect is the same object as its draw rect; otherwise touch rects are
     * trimmed or widened as set below.
     */
    private boolean fullTouchArea;
    private RegionManager keyManager;
    private float keyWidth;
    private float blackKeyWidth;
    private int blackKeyHeight;
    private int blackKeyTop;
    private SparseArray<Float> blackKeyOffsets; // keys: pitch class, values: offset as a fraction of the black key width
    /**
     * Built last in the constructor, after every key has its rects, so that hit tests see final
     * geometry.
     */
    private KeyLookup keyLookup;
    private Rect lastRect;
    /**
     * The keys drawn last frame, in the same note order as the manager's key list; null forces a
     * rescan on the next draw.
     */
    private ArrayList<PianoKey> cachedVisibleKeys;

    public KeyboardLayout(Note lowestNote, Note highestNote, int width, int height,
            ContextRendererFactory rendererFactory)
    {
        this(lowestNote, highestNote, width, height, rendererFactory, false, HighlightMode.Both);
    }

    /**
     * Requires a non-empty range that has at least one white key: the end-key marking reads the
     * first and last key, and the key width divides by the white key count.
     */
    public KeyboardLayout(Note lowestNote, Note highestNote, int width, int height,
            KeyFactory keyFactory, boolean expandedTouchArea, HighlightMode highlightMode)
    {
        this.width = width;
        this.height = height;
        this.keyFactory = keyFactory;
        this.fullTouchArea = expandedTouchArea;
        this.highlightMode = highlightMode;
        ArrayList<PianoKey> keys = new ArrayList<PianoKey>();

        // Naturals plus the default accidental decide which spellings the range builder emits;
        // black keys are found by pitch class, so sharp or flat spellings get the same offsets.
        ArrayList<Accidental> accidentals = new ArrayList<Accidental>(
                Arrays.asList(Accidental.NATURAL, PianoSettings.defaultNoteSet));
        ArrayList<Note> notes = NoteRangeBuilder.buildRange(lowestNote, highestNote, accidentals);
        for (Note n : notes)
        {
            keys.add(this.keyFactory.createKey(n));
        }

        // mark the end keys unless the mode is None.
        if (this.highlightMode != HighlightMode.None)
        {
            // The lowest key is marked with highlight() and the highest with hint(); with Both, a
            // one-key range gets both marks on the same key.
            if (this.highlightMode == HighlightMode.Left ||
                this.highlightMode == HighlightMode.Both)
            {
                PianoKey lowestKey = keys.get(0);
                lowestKey.highlight();
            }

            if (this.highlightMode == HighlightMode.Right ||
                this.highlightMode == HighlightMode.Both)
            {
                PianoKey highestKey = keys.get(keys.size() - 1);
                highestKey.hint();
            }
        }

        keyManager = new RegionManager(keys);

        int numWhiteKeys = keyManager.getWhiteKeys().size();
        // For example, a width of 1000 with 10 white keys gives a key width of 100.
        keyWidth = (float) width / (float) numWhiteKeys;

        // Define scale
        if (PianoSettings.useCompactScale)
        {
            // With key width 100 and height 200, the compact scale gives a black key width of
            // ceil(58.57) = 59, a black key height of ceil(91.76) = 92, and blackKeyTop = 108.
            blackKeyWidth = (int) Math.ceil(keyWidth * .5857);
            blackKeyHeight = (int) Math.ceil(height * .4588f);
            blackKeyTop = height - blackKeyHeight;
        }
        else
        {
            blackKeyWidth = keyWidth * .63f;
            blackKeyHeight = (int) (height * .45f);
            blackKeyTop = height - blackKeyHeight;
        }

        // prepare rects for each type of key
        Rect whiteKeyDrawRect, whiteKeyTouchRect;
        Rect blackKeyDrawRect, blackKeyTouchRect;
        int whiteKeyLeft, whiteKeyRight;
        ArrayList<PianoKey> whiteKeys = keyManager.getWhiteKeys();

        // DEFINE LAYOUT: EACH WHITE KEY
        for (int i = 0; i < whiteKeys.size(); i++)
        {
            PianoKey whiteKey = whiteKeys.get(i);
            // Left edges round up and right edges round down, so neighbouring keys never overlap.
            // Key i = 0 at width 100 spans 0 to 100.
            whiteKeyLeft = (int) Math.ceil((float) i * keyWidth);
            whiteKeyRight = (int) Math.floor((float) (i + 1) * keyWidth);
            whiteKeyDrawRect = new Rect(whiteKeyLeft, 0, whiteKeyRight, height);
            // Without the full touch area, a white key answers touches only from blackKeyTop to
            // the bottom edge.
            whiteKeyTouchRect = new Rect(whiteKeyLeft, blackKeyTop, whiteKeyRight, height);
            whiteKey.setKeyRect(whiteKeyDrawRect);

            if (fullTouchArea)
                whiteKey.setTouchRect(whiteKeyDrawRect);
            else
                whiteKey.setTouchRect(whiteKeyTouchRect);
        }

        // DEFINE LAYOUT: EACH BLACK KEY
        ArrayList<PianoKey> blackKeys = keyManager.getBlackKeys();
        for (int i = 0; i < blackKeys.size(); i++)
        {
            PianoKey blackKey = blackKeys.get(i);
            // Each black key is placed from the key one MIDI number below it, so that note must be
            // in the layout.
            int prevWhiteKeyMidiNum = blackKey.getNote().getMidiNumber() - 1;
            PianoKey preWhiteKey = keyManager.getKeyByNote(prevWhiteKeyMidiNum);
            Rect prevWhiteKeyRect = preWhiteKey.getKeyRect();
            // whiteKeyLeft here holds the right edge of that lower white key.
            whiteKeyLeft = prevWhiteKeyRect.right;
            int pitchClass = blackKey.getNote().getNoteName().getPitchClass();

            // The offset table is filled once, on the first black key, with values chosen by the
            // scale setting.
            if (blackKeyOffsets == null) {
                blackKeyOffsets = new SparseArray<Float>();
                if (PianoSettings.useCompactScale)
                {
                    blackKeyOffsets.put(NoteName.parse("C#").getPitchClass(), .6220f);
                    blackKeyOffsets.put(NoteName.parse("D#").getPitchClass(), .3780f);
                    blackKeyOffsets.put(NoteName.parse("F#").getPitchClass(), .7439f);
                    blackKeyOffsets.put(NoteName.parse("G#").getPitchClass(), .5f);
                    blackKeyOffsets.put(NoteName.parse("A#").getPitchClass(), .2561f);
                }
                else
                {
                    blackKeyOffsets.put(NoteName.parse("C#").getPitchClass(), .49f);
                    blackKeyOffsets.put(NoteName.parse("D#").getPitchClass(), .49f);
                    blackKeyOffsets.put(NoteName.parse("F#").getPitchClass(), .73f);
                    blackKeyOffsets.put(NoteName.parse("G#").getPitchClass(), .5f);
                    blackKeyOffsets.put(NoteName.parse("A#").getPitchClass(), .27f);
                }
            }

            // whiteKeyRight is reused to hold the black key's left edge. It is the white key's
            // right edge minus the offset fraction of the black key width. For C# on the compact
            // scale, a white right edge of 100 and a width of 59 give 100 - ceil(36.70) = 63, and
            // a right edge of ceil(63 + 59) = 122.
            whiteKeyRight = whiteKeyLeft - (int) Math.ceil(blackKeyWidth *
                    blackKeyOffsets.get(pitchClass));
            int blackKeyRight = (int) (Math.ceil(whiteKeyRight + blackKeyWidth));
            // The black draw rect spans y from 0 to blackKeyTop.
            blackKeyDrawRect = new Rect(whiteKeyRight, 0, blackKeyRight, blackKeyTop);

            // Assume touch rect is drawRect until we reassign is later
            blackKeyTouchRect = blackKeyDrawRect;

            if (!fullTouchArea)
            {
                double expandPercent = .4;
                // Widens the touch rect sideways by 40% of the black key width: 0.4 * 59 = 23.6,
                // so 63 to 122 becomes 39 to 145 after truncation.
                blackKeyTouchRect = new Rect((int) (whiteKeyRight - blackKeyWidth * expandPercent),
                                             0, (int) (blackKeyRight + blackKeyWidth * expandPercent
                                             ), blackKeyTop);
            }

            blackKey.setKeyRect(blackKeyDrawRect);
            blackKey.setTouchRect(blackKeyTouchRect);
        }

        // hook up this instance of KeyboardLayout's reference to the region manager that each
        // PianoKey will use.
        ArrayList<PianoKey> allKeys = keyManager.getKeys();
        // Every key reaches the manager through this single provider, which returns the layout's
        // own keyManager.
        RegionProvider regionProvider = new RegionProvider()
        {
            @Override
            public final RegionManager getRegionManager()
            {
                return keyManager;
            }
        };

        // All keys are attached before any onLayoutComplete call, so each callback can reach every
        // key through the manager.
        for (PianoKey k : allKeys)
            k.attachKeyboard(regionProvider);

        for (PianoKey k : allKeys)
            k.onLayoutComplete();

        keyLookup = new KeyLookup(keyManager);
    }

    /**
     * Returns the RegionManager for this keyboard.
     */
    public final RegionManager getKeyManager()
    {
        return keyManager;
    }

    public final void draw(Canvas canvas, Rect visibleRect)
    {
        // A layout whose constructor finished always has a manager, so this guard only returns
        // early when it does not.
        if (keyManager == null)
            return;

        boolean hardwareAccelerated = canvas.isHardwareAccelerated();

        // A null rect means the whole keyboard is drawn and the cache is dropped.
        if (visibleRect != null)
        {

            // The cache survives a new rect only if that rect still contains the first cached
            // key's right edge and the last cached key's left edge at y=0, shows neither key next
            // to the cached ones, and has the same width.
            if (cachedVisibleKeys != null && lastRect != null && !lastRect.equals(visibleRect))
            {
                // make sure the keys cached since the last test are still
                // visible. If not, clear the cache.
                boolean invalidateCache = true;
                if (cachedVisibleKeys != null && cachedVisibleKeys.size() != 0)
                {
                    Rect firstKeyRect = cachedVisibleKeys.get(0).getKeyRect();
                    PianoKey lastKey = cachedVisibleKeys.get(cachedVisibleKeys.size() - 1);
                    Rect lastKeyRect = lastKey.getKeyRect();
                    // Keys are in note order, so a key scrolled into view is a neighbour of the
                    // cached ones.
                    ArrayList<PianoKey> allKeys = keyManager.getKeys();
                    // Neighbour indices may fall to -1 or to the list size, and the bounds checks
                    // below skip those cases.
                    int before = allKeys.indexOf(cachedVisibleKeys.get(0)) - 1;
                    int after = allKeys.indexOf(lastKey) + 1;
                    invalidateCache = visibleRect.contains(firstKeyRect.right, 0) == false ||
                                      visibleRect.contains(lastKeyRect.left, 0) == false ||
                                      (before >= 0 && visibleRect.contains(allKeys.get(before).getKeyRect().right, 0)) ||
                                      (after < allKeys.size() && visibleRect.contains(allKeys.get(after).getKeyRect().left, 0));
                }

                if (invalidateCache)
                    cachedVisibleKeys = null;
                else if (visibleRect.width() != lastRect.width())
                    cachedVisibleKeys = null;
            }

            if (cachedVisibleKeys == null)
            {
                ArrayList<PianoKey> allKeys = keyManager.getKeys();
                ArrayList<PianoKey> visibleKeys = new ArrayList<PianoKey>();
                for (PianoKey key : allKeys)
                {
                    Rect keyRect = key.getKeyRect();
                    int keyLeftX = keyRect.left;
                    int keyRightX = keyRect.right;

                    // Only the key edges at y = 0 are tested, and Rect.contains excludes the right
                    // and bottom edges. So the rect must span y = 0, and a key is listed when its
                    // left or right x lies inside the rect.
                    if (visibleRect.contains(keyLeftX, 0) || visibleRect.contains(keyRightX, 0))
                        visibleKeys.add(key);
                }

                cachedVisibleKeys = visibleKeys;
            }

            // Draw all of the white keys first
            for (PianoKey k : cachedVisibleKeys)
            {
                // White keys are drawn first so that the black keys, drawn in the second pass,
                // paint over the overlapping area.
                if (!k.isBlack())
                    k.draw(canvas);
            }

            // Then black ones on top
            for (PianoKey k : cachedVisibleKeys)
            {
                if (k.isBlack())
                    k.draw(canvas);
            }
        }
        else
        {
            cachedVisibleKeys = null;
            // Draw all of the white keys first
            ArrayList<PianoKey> whiteKeys = keyManager.getWhiteKeys();
            for (PianoKey wk : whiteKeys)
                wk.draw(canvas);

            // Then black ones on top
            ArrayList<PianoKey> blackKeys = keyManager.getBlackKeys();
            for (PianoKey bk : blackKeys)
                bk.draw(canvas);
        }

        // The reference is stored, not a copy, so the next call compares against whatever object
        // the caller passed.
        lastRect = visibleRect;
    }

    public final void setKeyPressed(PianoKey key, boolean pressed)
    {
        // Skips null keys and keys already in the wanted state; the manager repeats the state
        // check under its lock.
        if (key != null && key.isPressed() != pressed)
            keyManager.setKeyActive(key, pressed);
    }

    public final PianoKey getKeyAt(int x, int y)
    {
        // Delegates to the lookup built at the end of the constructor.
        return keyLookup.getKeyAt(x, y);
    }
}
