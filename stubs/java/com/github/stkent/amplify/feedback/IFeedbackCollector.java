/*
 * Stand-in for the amplify feedback-prompt library (com.github.stkent:amplify), which is not served
 * on Maven Central. Only the members the app calls, under their real names.
 */
package com.github.stkent.amplify.feedback;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.github.stkent.amplify.IApp;
import com.github.stkent.amplify.IDevice;
import com.github.stkent.amplify.IEnvironment;

/** Takes the user somewhere to give feedback; returns whether it could. */
public interface IFeedbackCollector {
    boolean tryCollectingFeedback(@NonNull Activity currentActivity, @NonNull IApp app, @NonNull IEnvironment environment, @NonNull IDevice device);
}
