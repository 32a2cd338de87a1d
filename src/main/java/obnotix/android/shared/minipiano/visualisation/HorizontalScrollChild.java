/*
 * Lets callers measure and scroll a wide piano the same way whatever does the scrolling, and be
 * told of scroll changes.
 */
package obnotix.android.shared.minipiano.visualisation;

import androidx.annotation.Nullable;

/**
 * Something that scrolls a piano wider than its view: a scroll view holding the piano, or a piano
 * that scrolls itself.
 */
public interface HorizontalScrollChild {

    int getActualScrollX();

    /** Width of the whole scrolled content. */
    int getScrollChildWidth();

    /** Width of the part that is shown. */
    int getScrollViewWidth();

    void addScrollListener(@Nullable ScrollListener listener);

    void scrollTo(int x, int y);

    void scrollBy(int x, int y);

    void smoothScrollBy(int x, int y);
}
