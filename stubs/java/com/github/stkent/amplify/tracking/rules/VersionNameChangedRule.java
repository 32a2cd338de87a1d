/*
 * Stand-in for the amplify feedback-prompt library (com.github.stkent:amplify), which is not served
 * on Maven Central. Only the members the app calls, under their real names.
 */
package com.github.stkent.amplify.tracking.rules;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.github.stkent.amplify.tracking.interfaces.IEventBasedRule;

/** Allows the prompt only if the event last happened under another app version (or never). */
public final class VersionNameChangedRule implements IEventBasedRule<String> {
    private final String currentVersionName;

    public VersionNameChangedRule(@NonNull Context context) {
        String name;
        try {
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            name = null;
        }
        currentVersionName = name != null ? name : "";
    }

    @Override
    public boolean shouldAllowFeedbackPrompt(String cachedEventValue) {
        return cachedEventValue == null || !cachedEventValue.equals(currentVersionName);
    }

    @NonNull
    @Override
    public String getDescription() {
        return "VersionNameChangedRule with current version name " + currentVersionName;
    }
}
