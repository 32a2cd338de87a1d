/*
 * Implementations take the zoom directly as a white-key count, the same unit BaseFragment stores
 * as its octave.
 */
package obnotix.android.shared.minipiano.fragments;

/**
 * A piano view whose zoom is the number of white keys shown at once.
 */
public interface ZoomablePiano {
    void setNumberOfWhiteKeysVisible(int whiteKeys);
}
