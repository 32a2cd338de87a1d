/*
 * Draws a key's label text centred in the view, sized to fit both the height and the width.
 * Subclasses fix the text colour once through the constructor. setLabel swaps the text and
 * requests a redraw, and onDraw builds a new centred StaticLayout on every draw.
 */
package obnotix.android.shared.visualpiano.implementations.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a key label centred in the view, one line per line of the label.
 */
abstract class KeyLabelView extends View {

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private CharSequence label = "";

    KeyLabelView(Context context, AttributeSet attrs, int color) {
        super(context, attrs);
        paint.setColor(color);
    }

    public void setLabel(CharSequence label) {
        // A null label is stored as empty text, so onDraw never meets null and simply draws
        // nothing.
        this.label = label == null ? "" : label;
        invalidate();
    }

    /**
     * Kept as the view's tag ("black" or "white").
     */
    public void setGroupIdentifier(String groupIdentifier) {
        setTag(groupIdentifier);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || label.length() == 0) {
            return;
        }

        int lines = 1;
        for (int i = 0; i < label.length(); i++) {
            if (label.charAt(i) == '\n') lines++;
        }
        // The text size is the smaller of each line's share of the height (with 30% spacing) and
        // 45% of the width; e.g. two lines in a 200×130 view give min(130/2.6 = 50, 90) = 50.
        paint.setTextSize(Math.min(height / (lines * 1.3f), width * 0.45f));

        StaticLayout layout = StaticLayout.Builder.obtain(label, 0, label.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setIncludePad(false)
                .build();

        canvas.save();
        // Moves down by half the spare height to centre the layout vertically; save and restore
        // keep this shift off anything drawn afterwards.
        canvas.translate(0, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
