/*
 * LinearLayout that can cap its own height: when maxHeight is positive, onMeasure tightens the
 * parent's height spec before normal LinearLayout measuring runs. The cap comes from the maxHeight
 * XML attribute or from setMaxHeight, and 0 means no cap.
 */
package obnotix.android.shared.minipiano.visualisation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import obnotix.android.shared.minipiano.AppResources;

public class LinearButtonBar extends LinearLayout
{
    /** Allow restriction of the layout to this max height */
    public int maxHeight;

    public LinearButtonBar(Context context)
    {
        // Built from code, maxHeight starts at 0, so there is no cap until setMaxHeight is called.
        super(context);
    }

    public LinearButtonBar(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        final TypedArray ta = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.LinearButtonBar);
        // getDimension returns pixels as a float, and the cast drops the fraction. A missing
        // attribute gives 0.
        maxHeight = (int) ta.getDimension(AppResources.Styleable.LinearButtonBar_maxHeight, 0);
        ta.recycle();
    }

    public LinearButtonBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        final TypedArray ta = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.LinearButtonBar);
        maxHeight = (int) ta.getDimension(AppResources.Styleable.LinearButtonBar_maxHeight, 0);
        ta.recycle();
    }

    public void setMaxHeight(int val) {
        // Does not request a new layout, so the value applies on the next measure pass.
        maxHeight = val;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onMeasure(int aWidthSpec, int aHeightSpec)
    {
        if ( maxHeight > 0 )
        {
            int height = View.MeasureSpec.getSize(aHeightSpec);
            int heightMode = View.MeasureSpec.getMode(aHeightSpec);

            switch ( heightMode ) {
                case View.MeasureSpec.EXACTLY:
                    // The mode is kept and only the size is lowered. An exact 300 px with
                    // maxHeight 200 becomes exactly 200 px, while an exact 150 px stays 150 px.
                    aHeightSpec = View.MeasureSpec.makeMeasureSpec(Math.min(height, maxHeight),
                            View.MeasureSpec.EXACTLY);
                    break;
                case View.MeasureSpec.AT_MOST:
                    aHeightSpec = View.MeasureSpec.makeMeasureSpec(Math.min(height, maxHeight),
                            View.MeasureSpec.AT_MOST);
                    break;
                case View.MeasureSpec.UNSPECIFIED:
                    // When the parent sets no limit, the bar may grow up to maxHeight but not
                    // beyond it.
                    aHeightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
                    break;
            }
        }
        super.onMeasure(aWidthSpec, aHeightSpec);
    }
}
