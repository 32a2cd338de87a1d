/*
 * Interface for a song renderer whose start blocks until done and whose progress goes to a single
 * ProgressListener.
 */
package app.export;

/**
 * Renders a song into an audio file, telling a listener how far it got.
 */
public interface Renderer {

    void setListener(ProgressListener listener);

    /** Renders the whole song before it returns. */
    void start();

    void stop();
}
