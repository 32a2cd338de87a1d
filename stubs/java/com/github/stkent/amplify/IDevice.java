/*
 * Stand-in for the amplify feedback-prompt library (com.github.stkent:amplify), which is not served
 * on Maven Central. Only the members the app calls, under their real names.
 */
package com.github.stkent.amplify;

/** The device the app runs on; handed on to the feedback collectors. */
public interface IDevice {
}
