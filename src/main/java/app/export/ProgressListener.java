/*
 * Receives a render's progress as frame counts through two callbacks.
 */
package app.export;

/**
 * Progress of a render, in frames: the total first, then the frames done so far.
 */
public interface ProgressListener {

    void onTotal(long total);

    void onProgress(long progress);
}
