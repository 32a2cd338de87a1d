/*
 * Stand-in for the Dolby Audio Processing SDK (com.dolby.dap), which is not served on Maven
 * Central. Only the members the app calls, under their real names.
 */
package com.dolby.dap;

/** Receives the processing client's connection and state changes. */
public interface OnDolbyAudioProcessingEventListener {
    void onDolbyAudioProcessingClientConnected();

    void onDolbyAudioProcessingClientDisconnected();

    void onDolbyAudioProcessingEnabled(boolean isEnabled);

    void onDolbyAudioProcessingProfileSelected(DolbyAudioProcessing.PROFILE profile);
}
