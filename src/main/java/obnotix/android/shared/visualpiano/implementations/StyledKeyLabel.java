/*
 * A KeyLabel whose white keys take drawables from the static resourceFor table. The table is keyed
 * by numbering scheme, the highlighted and hinted flags, and the night theme.
 * KeyBitmapRenderer.resourceFor reaches the same table by letter number. getDefaultStyle supplies
 * the theme's background for every key. Black keys get -1 for the key drawable.
 */
package obnotix.android.shared.visualpiano.implementations;

import android.content.Context;

import obnotix.android.shared.visualpiano.R;
import obnotix.android.shared.visualpiano.abstracts.BitmapCacheBase;
import obnotix.android.shared.visualpiano.implementations.views.LabelViewGroup;
import obnotix.music.theory.Note;
import obnotix.music.theory.NumberingScheme;

/**
 * Same label handling as KeyLabel; in addition, white keys get a drawable chosen by their
 * numbering scheme.
 */
public final class StyledKeyLabel extends KeyLabel {

    public StyledKeyLabel(Context context, Note note, BitmapCacheBase bitmapCache, PitchBitmapCache labelCache, LabelViewGroup viewGroup) {

        // Passes the label cache and view group through untouched.
        super(context, note, bitmapCache, labelCache, viewGroup);

    }

    /**
     * Highlighting affects only FIRST and hinting only THIRD; night picks the dark variants.
     * Returns -1 when no listed scheme matches, including a null scheme.
     */
    public static int resourceFor(NumberingScheme scheme, boolean highlighted, boolean hinted, boolean night)  {

        // && binds tighter than ||, so this reads (highlighted && FIRST) || (hinted && THIRD); both
        // inner branches always return.
        if(highlighted && scheme == NumberingScheme.FIRST || hinted && scheme == NumberingScheme.THIRD) {

            // Example: THIRD with hinted set and night off returns key_third_hinted; with hinted
            // clear it falls through to key_third below.
            if (scheme == NumberingScheme.FIRST) {

                if (night) {

                    return R.drawable.key_first_highlighted_dark;

                } else {

                    return R.drawable.key_first_highlighted;

                }

            } else if(scheme == NumberingScheme.THIRD) {

                if (night) {

                    return R.drawable.key_third_hinted_dark;

                } else {

                    return R.drawable.key_third_hinted;

                }

            }

        } else {

            // The default natural state:
            if (scheme == NumberingScheme.FIRST) {

                return night ? R.drawable.key_first_dark : R.drawable.key_first;

            } else if (scheme == NumberingScheme.SECOND) {

                return night ? R.drawable.key_second_dark : R.drawable.key_second;

            } else if (scheme == NumberingScheme.THIRD) {

                return night ? R.drawable.key_third_dark : R.drawable.key_third;

            } else if (scheme == NumberingScheme.FOURTH) {

                return night ? R.drawable.key_fourth_dark : R.drawable.key_fourth;

            } else if (scheme == NumberingScheme.FIFTH) {

                return night ? R.drawable.key_fifth_dark : R.drawable.key_fifth;

            } else if (scheme == NumberingScheme.SIXTH) {

                return night ? R.drawable.key_sixth_dark : R.drawable.key_sixth;

            } else if(scheme == NumberingScheme.SEVENTH) {

                return night ? R.drawable.key_seventh_dark : R.drawable.key_seventh;

            }

        }

        return -1;

    }

    @Override
    protected final int getKeyResource() {

        // The black keys states:
        if(this.black) {

            // Black keys have no key drawable here.
            return -1;

        }

        // Goes through the same static table that KeyBitmapRenderer.resourceFor uses, so a lookup
        // by key and a lookup by letter number return the same drawable for the same scheme and
        // flags.
        NumberingScheme style = this.getNote().spelling().numberingScheme();

        return resourceFor(style, highlighted, hinted, darkTheme);

    }

    /**
     * Also reached through KeyBitmapRenderer.getDefaultStyle.
     */
    public static int getDefaultStyle(boolean isNight) {

        // The background depends only on the theme, never on the scheme.
        return isNight ? R.drawable.key_background_dark : R.drawable.key_background;

    }

    @Override
    protected final int getBackgroundResource() {

        return getDefaultStyle(this.darkTheme);

    }

}
