/*
 * A callback with no arguments; a listener reads any scroll position it needs by itself.
 */
package obnotix.android.shared.minipiano.visualisation;

/**
 * Told each time a HorizontalScrollChild scrolls.
 */
public interface ScrollListener {
    void onScrollChanged();
}
