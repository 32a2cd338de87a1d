/*
 * Span that swaps the paint's typeface while keeping the bold and italic style already requested
 * on it. updateDrawState and updateMeasureState run the same logic, so drawing and measuring use
 * identical metrics. A set Typeface takes priority over a family name, and with neither one the
 * paint is left unchanged.
 */
package obnotix.android.shared.notation;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A {@link MetricAffectingSpan} that applies a typeface, faking bold and italic
 * where the typeface does not provide them.
 */
final public class CustomTypefaceSpan extends MetricAffectingSpan {

    public CustomTypefaceSpan(final Typeface type) {
        // The public constructor leaves the family name null, so only the typeface branch can be
        // reached through it.
        this(null, type);
    }

    private CustomTypefaceSpan(final String family, final Typeface type) {
        this.familyName = family;
        this.typeface = type;
    }

    @Override
    public final void updateDrawState(final TextPaint ds) {
        // A local copy is read once, so the null check and the later use see the same value.
        final var tf = typeface;

        if (tf != null) {
            applyTypeface(ds, tf);
        } else {
            final var family = familyName;

            if (family != null) {
                applyFamily(ds, family);
            }
        }
    }

    @Override
    public final void updateMeasureState(final TextPaint paint) {
        final var tf = typeface;

        if (tf != null) {
            applyTypeface(paint, tf);
        } else {
            final var f = familyName;

            if (f != null) {
                applyFamily(paint, f);
            }
        }
    }

    private final String familyName;
    private final Typeface typeface;

    private static void applyFamily(final TextPaint paint, final String family) {
        final var tf = paint.getTypeface();
        // A paint with no typeface counts as style 0, so nothing gets faked.
        final var style = tf == null ? 0 : tf.getStyle();
        final var created = Typeface.create(family, style);
        // These are the style bits the paint asked for that the created typeface lacks; for
        // example a requested BOLD_ITALIC (3) against a created BOLD (1) leaves ITALIC (2), so
        // only italic is faked.
        final var fakeStyle = style & ~created.getStyle();

        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            // A negative horizontal skew slants glyphs to the right, which approximates italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(created);
    }

    private static void applyTypeface(final TextPaint ds, final Typeface newType) {
        final var old = ds.getTypeface();
        final var oldStyle = old == null ? 0 : old.getStyle();
        // Typeface.create picks the variant of newType closest to the old style, and that variant
        // may not carry every requested bit.
        final var merged = Typeface.create(newType, oldStyle);
        final var fake = oldStyle & ~merged.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            ds.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            ds.setTextSkewX(-0.25f);
        }

        ds.setTypeface(merged);
    }
}
