/*
 * Stand-in for the amplify feedback-prompt library (com.github.stkent:amplify), which is not served
 * on Maven Central. Only the members the app calls, under their real names.
 */
package com.github.stkent.amplify.tracking.interfaces;

import androidx.annotation.NonNull;

import com.github.stkent.amplify.IEnvironment;

/** Allows or blocks the prompt depending on the device. */
public interface IEnvironmentBasedRule {
    boolean shouldAllowFeedbackPrompt(@NonNull IEnvironment environment);

    @NonNull
    String getDescription();
}
