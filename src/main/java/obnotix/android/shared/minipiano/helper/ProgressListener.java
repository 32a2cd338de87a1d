/*
 * A single-method callback that receives the current progress value as an int.
 */
package obnotix.android.shared.minipiano.helper;

/**
 * Receives a new value for a progress bar.
 */
public interface ProgressListener {
    void onProgress(int current);
}
