/*
 * Stand-in for the amplify feedback-prompt library (com.github.stkent:amplify), which is not served
 * on Maven Central. Only the members the app calls, under their real names.
 */
package com.github.stkent.amplify;

/** What the device offers for collecting feedback. */
public interface IEnvironment {
    boolean isAmazonAppStoreInstalled();

    boolean isGooglePlayStoreInstalled();
}
