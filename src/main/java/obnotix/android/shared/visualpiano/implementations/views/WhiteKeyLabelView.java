/*
 * Label view for white keys: it passes a dark grey, parsed from a hex string, to KeyLabelView as
 * the text colour.
 */
package obnotix.android.shared.visualpiano.implementations.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Label of a white key: dark text.
 */
public final class WhiteKeyLabelView extends KeyLabelView {

    public WhiteKeyLabelView(Context context, AttributeSet attrs) {
        super(context, attrs, Color.parseColor("#424242"));
    }
}
