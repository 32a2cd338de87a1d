/*
 * Label view for black keys: it passes white as the text colour to KeyLabelView, which does all
 * the sizing and drawing.
 */
package obnotix.android.shared.visualpiano.implementations.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Label of a black key: light text.
 */
public final class BlackKeyLabelView extends KeyLabelView {

    public BlackKeyLabelView(Context context, AttributeSet attrs) {
        super(context, attrs, Color.WHITE);
    }
}
