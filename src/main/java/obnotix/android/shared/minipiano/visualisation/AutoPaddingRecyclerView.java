/*
 * On every size change, sets the left and right padding to half the width and keeps the top and
 * bottom padding unchanged.
 */
package obnotix.android.shared.minipiano.visualisation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal picker list that pads itself by half its width on either side, so the first and
 * the last item can also be scrolled to the centre.
 */
public class AutoPaddingRecyclerView extends RecyclerView
{
    public AutoPaddingRecyclerView(Context context)
    {
        super(context);
    }

    public AutoPaddingRecyclerView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AutoPaddingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a width of 1080, each side gets 540. A width of 1081 also gives 540, because integer
        // division drops the remainder.
        setPadding(w / 2, getPaddingTop(), w / 2, getPaddingBottom());
    }
}
