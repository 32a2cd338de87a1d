/*
 * Stand-in for the amplify feedback-prompt library (com.github.stkent:amplify), which is not served
 * on Maven Central. Only the members the app calls, under their real names.
 */
package com.github.stkent.amplify.tracking;

import androidx.annotation.NonNull;

import com.github.stkent.amplify.tracking.interfaces.IEvent;

/** What happened to the prompt view itself. */
public enum PromptViewEvent implements IEvent {
    PROMPT_SHOWN,
    PROMPT_DISMISSED;

    @NonNull
    @Override
    public String getTrackingKey() {
        return name();
    }
}
