/*
 * Overrides only the distance calculation; speed and the rest of the scroll come from
 * LinearSmoothScroller.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller that brings its target item to the centre of the list instead of the nearest
 * edge, so a picker comes to rest on the tapped row.
 */
public final class CenteringSmoothScroller extends LinearSmoothScroller {

    public CenteringSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Returns the gap from the view's centre to the box's centre and ignores snapPreference;
        // for example, box 0..1000 and view 100..200 give 500 - 150 = 350.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }
}
