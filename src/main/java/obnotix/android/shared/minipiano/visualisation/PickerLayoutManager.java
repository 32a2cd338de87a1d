package obnotix.android.shared.minipiano.visualisation;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal layout manager that adds fading / scale effects to its children
 * and reports the child closest to the center when scrolling stops.
 */
public class PickerLayoutManager extends LinearLayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    // the closer this is to one, the stronger the scaling/fading effect
    private float shrinkFactor = 0.66f;

    // use it to change the scale range
    //if this value is increased, scale is apply to more close elements from the center
    private float scaleRange = 0.9f;

    //use to enable fading
    private boolean fadeEnabled = true;

    private SelectionListener mSelectionListener;


    public PickerLayoutManager() {
        super(null, RecyclerView.HORIZONTAL, false);
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        super.onLayoutChildren(recycler, state);
        // Children are rescaled after every layout pass, not only while scrolling.
        this.applyScaleEffect();
    }

    @Override
    public final int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        // The scroll is passed on and the effect reapplied only when the orientation is HORIZONTAL;
        // otherwise the call consumes nothing.
        if(getOrientation() == HORIZONTAL)
        {
            int delta = super.scrollHorizontallyBy(dx, recycler, state);
            this.applyScaleEffect();
            return delta;
        }
        else
            return 0;
    }

    /**
     * define the positions and scale of the layout's children
     */
    private void applyScaleEffect()
    {
        //the center of the layout
        float layoutCenter = getWidth() / 2f;
        //define a maximum distance for your scale transformation based on the layout width
        float scaleEdge = layoutCenter * scaleRange;

        //go through the view
        for (int i = 0; i < getChildCount(); i++)
        {
            View scaledView = getChildAt(i);
            float itemCenter = (getDecoratedLeft(scaledView) + getDecoratedRight(scaledView)) / 2f;
            // With getWidth() at 1000, layoutCenter is 500 and scaleEdge 450. A child centred at 500
            // keeps scale 1, one at 275 gets 1 - 0.66 * 225 / 450 = 0.67, and any child 450 or
            // more from the center stays at 0.34.
            float viewScale = 1 + (shrinkFactor * -1 * Math.min(scaleEdge, Math.abs(layoutCenter - itemCenter)) / scaleEdge);

            scaledView.setScaleX(viewScale);
            scaledView.setScaleY(viewScale);

            // Alpha follows the scale, so it has the same range.
            if (fadeEnabled)
                scaledView.setAlpha(viewScale);
        }
    }


    @Override
    public final void onScrollStateChanged(int state)
    {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && mSelectionListener != null)
        {
            int recyclerViewCenterX = this.getWidth() / 2;
            int minDistance = Integer.MAX_VALUE;
            int position = 0;
            for (int i = 0; i < this.getChildCount(); i++)
            {
                // Distance is taken from the child's center; on a tie the earlier child wins
                // because the comparison is strict.
                int childCenterX = (int) Math.abs(recyclerViewCenterX - (getChildAt(i).getX() + getChildAt(i).getWidth() / 2f));
                if (minDistance > childCenterX)
                {
                    minDistance = childCenterX;
                    position = i;
                }

            }
            // The listener gets getPosition() of the chosen child, not its index among the children.
            mSelectionListener.selectedPosition(getPosition(getChildAt(position)));
        }
    }


    /**
     * set the factor of the minimum scale
     */
    public final void useCompactScale()
    {
        this.shrinkFactor = 0.85f;
    }

    /**
     * set the factor to make scaling effect visible to more items
     */
    public final void useWideScale()
    {
        this.scaleRange = 0.99f;
    }

    /**
     * enable alpha fading for each item
     */
    public final void enableFade()
    {
        this.fadeEnabled = true;
    }

    /**
     * add a listener to get noticed when an item gets scrolled to the center
     */
    public final void setSelectionListener( SelectionListener listener)
    {
        this.mSelectionListener = listener;
    }

    public interface SelectionListener
    {
        void selectedPosition (int position);
    }
}
