/*
 * Converts the ASCII '#' and 'b' into Unicode sharp and flat signs, and wraps each sharp or flat
 * in its own CustomTypefaceSpan. The span font is loaded from R.font.accidentals on first use and
 * cached in a static field shared by all callers.
 */
package obnotix.android.shared.notation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import obnotix.android.shared.R;

/**
 * Helpers for showing sharp and flat signs in text.
 */
public final class NotationText {

    public static String replaceAccidentals(final String text, final boolean replaceFirstOnly) {
        // With replaceFirstOnly, only the first '#' and the first 'b' change, for example "Bb#b"
        // becomes "B♭♯b"; otherwise every lowercase b becomes a flat.
        if (replaceFirstOnly) {
            return text.replaceFirst("#", "♯").replaceFirst("b", "♭");
        } else {
            return text.replace("#", "♯").replace("b", "♭");
        }
    }

    public static SpannableString withAccidentalSpans(final Context ctx, final String source) {
        if (ctx == null) {
            // Without a context no font can be loaded, so the text comes back unstyled.
            return new SpannableString(source);
        }

        if (typeface == null) {
            try {
                // A failed load leaves typeface null, so the next call tries again.
                typeface = ResourcesCompat.getFont(ctx, R.font.accidentals);
            } catch (final Exception ex) {
                ex.printStackTrace();

                return new SpannableString(source);
            }
        }

        final var sp = new SpannableString(source);

        for (var idx = 0; idx < sp.length(); ++idx) {
            final var ch = sp.charAt(idx);

            if (ch == '♯') {
                final var spans = new ArrayList<CustomTypefaceSpan>();
                spans.add(new CustomTypefaceSpan(typeface));

                for (final var span : spans) {
                    // Each span covers exactly the one accidental character at idx.
                    sp.setSpan(span, idx, idx + 1, 0);
                }
            }
            else if (ch == '♭') {
                final var spans = new ArrayList<CustomTypefaceSpan>();
                spans.add(new CustomTypefaceSpan(typeface));

                for (final var span : spans) {
                    sp.setSpan(span, idx, idx + 1, 0);
                }
            }
        }

        return sp;
    }

    static Typeface typeface;
}
