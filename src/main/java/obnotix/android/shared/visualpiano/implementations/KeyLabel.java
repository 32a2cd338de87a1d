package obnotix.android.shared.visualpiano.implementations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import obnotix.android.shared.notation.NotationText;
import obnotix.android.shared.visualpiano.PianoSettings;
import obnotix.android.shared.visualpiano.abstracts.BitmapCacheBase;
import obnotix.android.shared.visualpiano.implementations.views.BlackKeyLabelView;
import obnotix.android.shared.visualpiano.implementations.views.LabelViewGroup;
import obnotix.android.shared.visualpiano.implementations.views.WhiteKeyLabelView;
import obnotix.music.harmony.AccidentalSelector;
import obnotix.music.theory.Accidental;
import obnotix.music.theory.Note;
import obnotix.music.theory.NumberingScheme.NoteLabelType;

/**
 * A key renderer that draws a note-name label onto the key.
 */
public class KeyLabel extends KeyBitmapRenderer {

    private BlackKeyLabelView blackView;
    private WhiteKeyLabelView whiteView;

    /**
     * Static, so shared by every KeyLabel: the first white key attached sets it, and it stays true
     * for all later instances.
     */
    static private boolean measured = false;

    private LabelViewGroup viewGroup;
    private PitchBitmapCache labelCache;

    private CharSequence label;

    /**
     * Shared by all instances; built on the first attachKeyboard call and reused after that.
     */
    private static Paint highlightPaint;

    /*
     * Constructor.
     */
    public KeyLabel(Context context, Note note, BitmapCacheBase bitmapCache, PitchBitmapCache labelCache, LabelViewGroup viewGroup) {

        super(context, note, bitmapCache, false);

        this.labelCache = labelCache;
        this.viewGroup = viewGroup;

    }

    /*
     * Set once the circle has been enabled; the label is then drawn highlighted.
     */
    private boolean labelHighlighted = false;

    /*
     * Only enables the circle when no label is shown on this key.
     */
    @Override
    public final void enableCircle() {

        // Set even when the circle stays off, so drawKey still draws this key's label with
        // highlightPaint.
        labelHighlighted = true;

        // Black keys show labels with showBlackKeyLabels set and white keys with showLabels set.
        // The circle is therefore enabled only on keys that get no label view; attachKeyboard and
        // onLayoutComplete use the same pairing.
        if((!PianoSettings.showLabels && !black) || (black && !PianoSettings.showBlackKeyLabels)) {

            super.enableCircle();

        }

    }

    private float labelCenterX;
    private boolean labelBuilt = false;

    /**
     * Called when the keyboard is being attached, has the
     * opportunity to modify the state of things.
     */
    @Override
    public final void attachKeyboard(RegionProvider keyboard) {

        super.attachKeyboard(keyboard);

        if(!black && !measured) {

            int w = this.touchRect.width();

            measured = true;

        }

        // The text is built once per instance, so later attachKeyboard calls keep the first label
        // even if PianoSettings change.
        if(!labelBuilt) {

            // Black labels centre on keyRect, white labels on touchRect; drawKey uses labelCenterX
            // only for black keys.
            if(this.black) {

                // Put it at the center of the key.
                Rect kb = this.keyRect;

                labelCenterX = kb.centerX();

            } else if(!black) {

                Rect t = this.touchRect;
                float half = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, context.getResources().getDisplayMetrics());

                labelCenterX = t.centerX();

            }

            ArrayList<Note> notes = new ArrayList<Note>();

            // Create the equivalent spellings for the note
            Note result = note;

            // Only with a nonzero maxTouches and animation on is the spelling chosen by
            // AccidentalSelector; otherwise the note's own spelling is used.
            if(PianoSettings.maxTouches != 0 && PianoSettings.enableAnimation) {

                AccidentalSelector<Note> s = new AccidentalSelector<>(note, note.spelling().accidental());

                result = s.chooseNote(PianoSettings.maxTouches);

            }

            ArrayList<Accidental> flatters = new ArrayList<Accidental>();
            flatters.add(Accidental.NATURAL);
            flatters.add(Accidental.FLAT);

            // flatter may use only natural or flat; sharper below may use only natural or sharp.
            Note flatter = result.respell(0, flatters);

            ArrayList<Accidental> sharpers = new ArrayList<Accidental>();
            sharpers.add(Accidental.NATURAL);
            sharpers.add(Accidental.SHARP);

            Note sharper = result.respell(0, sharpers);

            // Both spellings are listed, sharp first; flat is skipped when it is natural. If no
            // branch matches, notes stays empty and the label has no note names.
            if(PianoSettings.showBothSpellings) {

                notes.add(sharper);

                if(flatter.spelling().accidental() != Accidental.NATURAL) {

                    notes.add(flatter);

                }

            } else if(PianoSettings.defaultNoteSet == Accidental.FLAT) {

                notes.add(flatter);

            } else if(PianoSettings.defaultNoteSet == Accidental.SHARP) {

                notes.add(sharper);

            }

            // Note(s) from text here:
            ArrayList<String> labels = new ArrayList<String>();

            for(Note n : notes) {

                String label = n.label(PianoSettings.labelType);

                // Equal labels are kept once, in first-seen order, so one spelling never shows
                // twice.
                if(!labels.contains(label)) {

                    labels.add(label);

                }

            }

            // Slashed if white
            // Newline if black

            String separator;

            if(black) {

                separator = "\n";

            } else {

                separator = "/";

            }

            // Digits are removed unless octave numbers show or the filter is NUMERICAL or MIDI, where
            // digits are the label itself. For example, a "C#4" part becomes "C♯".
            if(!PianoSettings.showOctaveNumbers && PianoSettings.labelType != NoteLabelType.NUMERICAL && PianoSettings.labelType != NoteLabelType.MIDI) {

                // Get rid of all numbers.
                this.label = StringUtils.join(labels, separator).replaceAll("[0-9]", "").replace("#", "\u266f").replace("b", "\u266d");

            } else {

                this.label = StringUtils.join(labels, separator).replace("#", "\u266f").replace("b", "\u266d");

            }

            // Parse for accidentals:
            this.label = NotationText.withAccidentalSpans(context, this.label.toString());

            labelBuilt = true;

        }

        // Find our label view table.
        LabelViewGroup table = this.viewGroup;

        // A key whose cache entry is already marked builds no view, so its blackView and whiteView
        // stay null and onLayoutComplete relies on the cached bitmap.
        if(((black && PianoSettings.showBlackKeyLabels) || (!black && PianoSettings.showLabels)) && !labelCache.isMarked(this)) {

            labelCache.markDrawn(this);

            if(black) {

                // Force the black key label view to be that size.
                int width = this.keyRect.width();
                // The view is key width by a quarter of key height, for example 40 by 40 on a 40
                // by 160 key.
                int height = (int)((float)this.keyRect.height() / 4.0f);

                BlackKeyLabelView v = new BlackKeyLabelView(context, null);
                v.setLabel(label);

                // Measure this, then lay it out.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

                v.measure(widthSpec, heightSpec);
                v.layout(0, 0, width, height);

                // Add the black key identifier:
                v.setGroupIdentifier("black");

                // Added to the group shared by the factory's keys; onLayoutComplete clears it on a
                // cache miss.
                table.add(v);

                // mark
                this.blackView = v;

            } else {

                // Set the label width equal to that of the key itself:
                int w = this.touchRect.width();

                WhiteKeyLabelView v = new WhiteKeyLabelView(context, null);
                v.setLabel(this.label);

                // Measure this, then lay it out.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
                // The white label view is a square whose side is the touch width.
                int heightSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);

                v.measure(widthSpec, heightSpec);
                v.layout(0, 0, w, w);

                // Add the white key identifier:
                v.setGroupIdentifier("white");

                table.add(v);

                // mark
                this.whiteView = v;

            }

        }

        // Create the highlight paint once.
        if(KeyLabel.highlightPaint == null) {

            KeyLabel.highlightPaint = new Paint();
            KeyLabel.highlightPaint.setAntiAlias(true);
            // SRC_IN keeps the bitmap's alpha and replaces its colour, so the whole label draws in
            // one flat colour.
            KeyLabel.highlightPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ff9900"), PorterDuff.Mode.SRC_IN));

        }

    }

    /**
     * Draw the key with the updated label information and bitmap.
     */
    @Override
    protected final void drawKey(Rect bounds, Canvas canvas)  {

        // Nothing is drawn for the label until onLayoutComplete has set labelBitmap.
        if(labelBitmap != null) {

            if(this.black) {

                // Display the bitmap:
                float diff = this.getKeyRect().bottom - labelBitmap.getHeight();
                // The bitmap's bottom sits 15% of key height above the key bottom. With bottom
                // 200, height 100 and a 30 px bitmap, the top is 155, or 156 when pressed.
                diff -= this.getKeyRect().height() * 0.15f;

                // Position down a bit if we are pressed:
                if(this.pressed) {

                    diff += this.getKeyRect().height() * 0.01f;

                }

                if(labelHighlighted) {

                    canvas.drawBitmap(labelBitmap, labelCenterX - (float)labelBitmap.getWidth() / 2.0f, diff, highlightPaint);

                } else {

                    canvas.drawBitmap(labelBitmap, labelCenterX - (float)labelBitmap.getWidth() / 2.0f, diff, sharedPaint);

                }

            } else {

                // Display the bitmap:
                float diff = this.getTouchRect().bottom - labelBitmap.getHeight();

                // Position down a bit if we are pressed:
                if(this.pressed) {

                    diff += this.getKeyRect().height() * 0.01f;

                }

                float off = this.getKeyRect().left;

                if(labelHighlighted) {

                    canvas.drawBitmap(labelBitmap, off, diff, highlightPaint);

                } else {

                    canvas.drawBitmap(labelBitmap, off, diff, sharedPaint);

                }

            }

        }

        // Called after the label is drawn, so whatever super draws lands on top of it.
        super.drawKey(bounds, canvas);

    }

    private Bitmap labelBitmap;

    /**
     * Looks up the label bitmap in the cache, rendering and storing it when missing.
     */
    @Override
    public final void onLayoutComplete() {
        // On a cache hit no view is needed and no bitmap is rendered.
        this.labelBitmap = labelCache.getBitmap(this);
        if(this.labelBitmap == null) {
            // Runs on every miss, before the checks below, and drops the views of other keys
            // sharing this group too.
            viewGroup.clear();
            // Render only if labels are shown for this key:
            if (!((this.black && PianoSettings.showBlackKeyLabels) || (!this.black && PianoSettings.showLabels))) {
                return;
            }
            View theView;
            if (this.black) {
                theView = this.blackView;
            } else {
                theView = this.whiteView;
            }
            if (theView == null) {
                return;
            }
            // render a bitmap from the view
            int w = theView.getWidth();
            int h = theView.getHeight();
            // A view that was never laid out has zero size, and Bitmap.createBitmap throws on a
            // non-positive width or height.
            if (w <= 0 || h <= 0) {
                return;
            }
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            theView.draw(c);
            // Stored so other keys mapping to the same cache entry reuse this bitmap.
            labelCache.putBitmap(this, bmp);
            this.labelBitmap = bmp;
            // The label views are no longer needed once rendered:
            blackView = null;
            whiteView = null;
        }
    }

}
