/*
 * Stand-in for the amplify feedback-prompt library (com.github.stkent:amplify), which is not served
 * on Maven Central. Only the members the app calls, under their real names.
 */
package com.github.stkent.amplify.tracking.interfaces;

import androidx.annotation.NonNull;

/** Allows or blocks the prompt depending on what was recorded for an event (null: never happened). */
public interface IEventBasedRule<T> {
    boolean shouldAllowFeedbackPrompt(T cachedEventValue);

    @NonNull
    String getDescription();
}
