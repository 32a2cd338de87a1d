/*
 * Stand-in for the amplify feedback-prompt library (com.github.stkent:amplify), which is not served
 * on Maven Central. Only the members the app calls, under their real names.
 */
package com.github.stkent.amplify;

import androidx.annotation.NonNull;

/** The app being rated. */
public interface IApp {
    @NonNull
    String getPackageName();

    @NonNull
    String getVersionName();
}
