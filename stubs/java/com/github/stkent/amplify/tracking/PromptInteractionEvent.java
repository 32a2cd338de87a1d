/*
 * Stand-in for the amplify feedback-prompt library (com.github.stkent:amplify), which is not served
 * on Maven Central. Only the members the app calls, under their real names.
 */
package com.github.stkent.amplify.tracking;

import androidx.annotation.NonNull;

import com.github.stkent.amplify.tracking.interfaces.IEvent;

/** What the user answered in the prompt. */
public enum PromptInteractionEvent implements IEvent {
    USER_INDICATED_POSITIVE_OPINION,
    USER_INDICATED_CRITICAL_OPINION,
    USER_GAVE_POSITIVE_FEEDBACK,
    USER_GAVE_CRITICAL_FEEDBACK,
    USER_DECLINED_POSITIVE_FEEDBACK,
    USER_DECLINED_CRITICAL_FEEDBACK;

    @NonNull
    @Override
    public String getTrackingKey() {
        return name();
    }
}
