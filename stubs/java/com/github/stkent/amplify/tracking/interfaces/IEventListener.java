/*
 * Stand-in for the amplify feedback-prompt library (com.github.stkent:amplify), which is not served
 * on Maven Central. Only the members the app calls, under their real names.
 */
package com.github.stkent.amplify.tracking.interfaces;

import androidx.annotation.NonNull;

public interface IEventListener {
    void notifyEventTriggered(@NonNull IEvent event);
}
