/*
 * White keys pick a key drawable from their numbering scheme, the highlighted and hinted flags,
 * and the dark theme. Black keys get -1 and are painted plain by KeyBitmapRenderer. The background
 * depends only on the theme. Both results feed cacheKey and createBitmap. Two keys with the same
 * scheme, flags, theme and size therefore share one bitmap.
 */
package obnotix.android.shared.visualpiano.implementations;

import android.content.Context;

import obnotix.android.shared.visualpiano.R;
import obnotix.android.shared.visualpiano.abstracts.BitmapCacheBase;
import obnotix.music.theory.Note;
import obnotix.music.theory.NumberingScheme;

/**
 * A concrete key renderer that picks its drawables by the note's scheme.
 */
public final class StyledKey extends KeyBitmapRenderer {

    /**
     * Constructor.
     */
    public StyledKey(Context context, Note note, BitmapCacheBase bitmapCache, boolean darkTheme) {

        // Unlike KeyLabel, the dark theme flag is passed through to the base class.
        super(context, note, bitmapCache, darkTheme);

    }

    /**
     * Returns the drawable for this key's scheme, or -1 for black keys.
     */
    @Override
    protected final int getKeyResource() {

        // Black keys have no key drawable.
        if(this.black) {

            // -1 makes createBitmap fill the key with the plain black colour.
            return -1;

        }

        // This mapping repeats StyledKeyLabel.resourceFor case for case, so the two must change
        // together.
        NumberingScheme style = this.getNote().spelling().numberingScheme();

        // && binds tighter than ||: highlight applies only to FIRST and hint only to THIRD.
        if(this.highlighted && style == NumberingScheme.FIRST || this.hinted && style == NumberingScheme.THIRD) {

            // Inside this branch exactly one of the two inner tests holds, so one of the four
            // returns is always reached.
            if (style == NumberingScheme.FIRST) {

                if (darkTheme) {

                    return R.drawable.key_first_highlighted_dark;

                } else {

                    return R.drawable.key_first_highlighted;

                }

            } else if(style == NumberingScheme.THIRD) {

                if (darkTheme) {

                    return R.drawable.key_third_hinted_dark;

                } else {

                    return R.drawable.key_third_hinted;

                }

            }

        } else {

            // The default natural state:
            if (style == NumberingScheme.FIRST) {

                // Example: a FIRST key in light theme with neither flag set gets key_first; with
                // highlighted set it would have taken key_first_highlighted above.
                return (darkTheme) ? R.drawable.key_first_dark : R.drawable.key_first;

            } else if (style == NumberingScheme.SECOND) {

                return (darkTheme) ? R.drawable.key_second_dark : R.drawable.key_second;

            } else if (style == NumberingScheme.THIRD) {

                return (darkTheme) ? R.drawable.key_third_dark : R.drawable.key_third;

            } else if (style == NumberingScheme.FOURTH) {

                return (darkTheme) ? R.drawable.key_fourth_dark : R.drawable.key_fourth;

            } else if (style == NumberingScheme.FIFTH) {

                return (darkTheme) ? R.drawable.key_fifth_dark : R.drawable.key_fifth;

            } else if (style == NumberingScheme.SIXTH) {

                return (darkTheme) ? R.drawable.key_sixth_dark : R.drawable.key_sixth;

            } else if(style == NumberingScheme.SEVENTH) {

                return (darkTheme) ? R.drawable.key_seventh_dark : R.drawable.key_seventh;

            }

        }

        // Reached for a scheme not listed above, including null.
        return -1;

    }

    /**
     * Returned for black keys too; createBitmap draws this background first, and a black key's
     * plain fill then covers it.
     */
    @Override
    protected final int getBackgroundResource() {

        // Same choice as StyledKeyLabel.getDefaultStyle; theme only, independent of the scheme.
        if(darkTheme) {

            return R.drawable.key_background_dark;

        } else {

            return R.drawable.key_background;

        }

    }

}
