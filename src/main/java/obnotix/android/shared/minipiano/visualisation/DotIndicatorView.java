/*
 * Row of small, non-interactive check boxes used as a dot indicator, in which the first
 * enabledDotCount dots are checked and the rest unchecked. updateDots rebuilds every dot when the
 * count changes. Otherwise it only updates the checked states, so changing how many dots are
 * enabled does not recreate views.
 */
package obnotix.android.shared.minipiano.visualisation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import obnotix.android.shared.minipiano.AppResources;

public final class DotIndicatorView extends LinearLayout
{

    /**
     * The defaults give three dots with the first two checked until a setter changes them.
     */
    private int dotCount = 3;
    private int enabledDotCount = 2;
    private int dotDrawable = AppResources.DrawableRes.dotIndicator;

    private final List<CheckBox> dotViews = new ArrayList<>();

    public DotIndicatorView(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);

        updateDots();
    }

    public void setDotCount(int dotCount)
    {
        this.dotCount = dotCount;
        this.updateDots();
    }

    public void setEnabledDotCount(int enabledDotCount)
    {
        this.enabledDotCount = enabledDotCount;
        this.updateDots();
    }

    public void setDotDrawableResource(int dotDrawable)
    {
        // No update is triggered here, so the new drawable appears only when a later change of dot
        // count rebuilds the dots.
        this.dotDrawable = dotDrawable;
    }

    private void updateDots()
    {
        if (dotCount != dotViews.size()) {
            // Complete reset.
            removeAllViews();
            dotViews.clear();

            // 1.5dp in px, rounded.
            int dotMargin = (int) ((1.5f * getContext().getResources().getDisplayMetrics().density) + 0.5f);

            for (int i = 0; i < dotCount; i += 1) {
                // Visual part of the dot.
                CheckBox dot = new CheckBox(getContext());
                dot.setButtonDrawable(getContext().getResources().getDrawable(dotDrawable));

                // Positional part of the dot.
                LinearLayout.LayoutParams dotLP = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                dotLP.setMargins(dotMargin, dotMargin, dotMargin, dotMargin); // dp in px. All directions.
                dot.setLayoutParams(dotLP);

                // Behavioural part of the dot.
                dot.setEnabled(false);
                // Dots are disabled, so a tap cannot toggle them. With three dots and
                // enabledDotCount 2, dots 0 and 1 are checked and dot 2 is not. A count above
                // dotCount checks all of them, and zero or less checks none.
                dot.setChecked(i < enabledDotCount);

                // Aggregate the dot to the array...
                dotViews.add(dot);

                // Display the dots
                addView(dot);
            }
        } else {
            int size = dotViews.size();
            for (int i = 0; i < size; i += 1) {
                CheckBox dot = dotViews.get(i);

                dot.setChecked(i < enabledDotCount);
            }
        }
    }

}
