/*
 * Opens the main screen for tests the way a start does. open builds the splash, polls up to 200
 * times with 100 ms of looper time and a 50 ms real sleep for the intent it starts, and builds
 * PianoFragmentActivity from that same intent, so the screen gets whatever the splash put in it.
 * The looper is drained once more before returning.
 */
package obnotix.android.shared.minipiano.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;

import obnotix.android.shared.minipiano.SplashScreenActivity;

/**
 * Opens the main screen as the app does: the splash (sampler set-up and preload) starts it.
 */
public final class MainScreen {

    /**
     * Only the static open is meant to be used, so no instance is made.
     */
    private MainScreen() {
    }

    public static PianoFragmentActivity open() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // open declares no checked exception, so an interrupt fails the test as an
                    // AssertionError.
                    throw new AssertionError(e);
                }
            }
        }
        if (next == null) {
            throw new AssertionError("the splash started no activity");
        }
        PianoFragmentActivity activity = Robolectric.buildActivity(PianoFragmentActivity.class, next).setup().get();
        // Runs what setup posted, so callers assert on a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
