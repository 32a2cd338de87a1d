/*
 * Stand-in for the amplify feedback-prompt library (com.github.stkent:amplify), which is not served
 * on Maven Central. Only the members the app calls, under their real names.
 */
package com.github.stkent.amplify.prompt.interfaces;

import com.github.stkent.amplify.tracking.interfaces.IEventListener;

/** A view that asks the user for their opinion and reports each answer. */
public interface IPromptView {
    void queryUserOpinion();

    void addPromptEventListener(IEventListener listener);
}
