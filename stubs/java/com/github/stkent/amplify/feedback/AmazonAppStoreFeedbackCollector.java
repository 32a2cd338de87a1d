/*
 * Stand-in for the amplify feedback-prompt library (com.github.stkent:amplify), which is not served
 * on Maven Central. Only the members the app calls, under their real names.
 */
package com.github.stkent.amplify.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.github.stkent.amplify.IApp;
import com.github.stkent.amplify.IDevice;
import com.github.stkent.amplify.IEnvironment;

/** Opens the app's Amazon Appstore listing. */
public final class AmazonAppStoreFeedbackCollector implements IFeedbackCollector {
    @Override
    public boolean tryCollectingFeedback(@NonNull Activity currentActivity, @NonNull IApp app, @NonNull IEnvironment environment, @NonNull IDevice device) {
        if (!environment.isAmazonAppStoreInstalled()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + app.getPackageName()));
        currentActivity.startActivity(intent);
        return true;
    }
}
