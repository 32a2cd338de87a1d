/*
 * Stand-in for the Dolby Audio Processing SDK (com.dolby.dap), which is not served on Maven
 * Central. Only the members the app calls, under their real names. It keeps the session state
 * (profile, enabled, suspended) and reports to the listener on the main thread as the SDK does;
 * it processes no audio.
 */
package com.dolby.dap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class DolbyAudioProcessing {

    /** Processing presets. */
    public enum PROFILE {
        MOVIE, MUSIC, GAME, VOICE
    }

    private final OnDolbyAudioProcessingEventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PROFILE profile;
    private boolean enabled = true;
    private boolean suspended;

    private DolbyAudioProcessing(PROFILE profile, OnDolbyAudioProcessingEventListener listener) {
        this.profile = profile;
        this.listener = listener;
    }

    /** Connects a client; the listener hears of the connection and the selected profile. */
    public static DolbyAudioProcessing getDolbyAudioProcessing(Context context, PROFILE profile, OnDolbyAudioProcessingEventListener listener) {
        if (context == null || profile == null || listener == null) {
            throw new IllegalArgumentException("context, profile and listener are required");
        }
        DolbyAudioProcessing processing = new DolbyAudioProcessing(profile, listener);
        processing.handler.post(() -> {
            listener.onDolbyAudioProcessingClientConnected();
            listener.onDolbyAudioProcessingProfileSelected(profile);
        });
        return processing;
    }

    public void setEnabled(boolean enable) {
        if (suspended) {
            throw new IllegalStateException("Session is suspended");
        }
        if (enabled != enable) {
            enabled = enable;
            handler.post(() -> listener.onDolbyAudioProcessingEnabled(enable));
        }
    }

    /** Hands audio processing back to the system while the app is in the background. */
    public void suspendSession() {
        suspended = true;
    }

    /** Takes processing back with the profile and enabled state from before the suspension. */
    public void restartSession() {
        suspended = false;
    }
}
