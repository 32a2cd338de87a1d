/*
 * Stand-in for the amplify feedback-prompt library (com.github.stkent:amplify), which is not served
 * on Maven Central. Only the members the app calls, under their real names.
 */
package com.github.stkent.amplify.tracking.rules;

import androidx.annotation.NonNull;

import com.github.stkent.amplify.tracking.interfaces.IEventBasedRule;

/** Allows the prompt while the event happened fewer than maximumCount times. */
public final class MaximumCountRule implements IEventBasedRule<Integer> {
    private final int maximumCount;

    public MaximumCountRule(int maximumCount) {
        this.maximumCount = maximumCount;
    }

    @Override
    public boolean shouldAllowFeedbackPrompt(Integer cachedEventValue) {
        return cachedEventValue == null || cachedEventValue < maximumCount;
    }

    @NonNull
    @Override
    public String getDescription() {
        return "MaximumCountRule with maximum count " + maximumCount;
    }
}
