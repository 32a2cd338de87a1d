/*
 * Stand-in for the amplify feedback-prompt library (com.github.stkent:amplify), which is not served
 * on Maven Central. Only the members the app calls, under their real names.
 */
package com.github.stkent.amplify.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;

import com.github.stkent.amplify.IApp;
import com.github.stkent.amplify.IDevice;
import com.github.stkent.amplify.IEnvironment;
import com.github.stkent.amplify.feedback.IFeedbackCollector;
import com.github.stkent.amplify.prompt.interfaces.IPromptView;
import com.github.stkent.amplify.tracking.interfaces.IEnvironmentBasedRule;
import com.github.stkent.amplify.tracking.interfaces.IEvent;
import com.github.stkent.amplify.tracking.interfaces.IEventBasedRule;
import com.github.stkent.amplify.tracking.interfaces.IEventListener;
import com.github.stkent.amplify.tracking.rules.MaximumCountRule;
import com.github.stkent.amplify.tracking.rules.VersionNameChangedRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Decides whether the feedback prompt may be shown and records the user's answers. Rules: every
 * environment rule must allow it, the install and last-update times must be older than their
 * cooldowns, and every event rule must allow the value recorded for its event (a count, or the
 * app version under which the event last happened).
 */
public final class Amplify implements IEventListener {
    private static final int DEFAULT_COOLDOWN_DAYS = 7;
    private static Amplify sharedInstance;

    private final Context context;
    private final SharedPreferences store;
    private final IApp app;
    private final IEnvironment environment;
    private final IDevice device = new IDevice() { };
    private final List<IEnvironmentBasedRule> environmentRules = new ArrayList<>();
    private final List<EventRule> totalCountRules = new ArrayList<>();
    private final List<EventRule> lastVersionRules = new ArrayList<>();
    private List<IFeedbackCollector> positiveCollectors = new ArrayList<>();
    private List<IFeedbackCollector> criticalCollectors = new ArrayList<>();
    private int installTimeCooldownDays;
    private int lastUpdateTimeCooldownDays;

    private static final class EventRule {
        final IEvent event;
        final IEventBasedRule<?> rule;

        EventRule(IEvent event, IEventBasedRule<?> rule) {
            this.event = event;
            this.rule = rule;
        }
    }

    private Amplify(Application application) {
        context = application;
        store = application.getSharedPreferences("amplify", Context.MODE_PRIVATE);
        final String packageName = application.getPackageName();
        final String versionName = packageInfo() != null && packageInfo().versionName != null ? packageInfo().versionName : "";
        app = new IApp() {
            @NonNull @Override public String getPackageName() { return packageName; }
            @NonNull @Override public String getVersionName() { return versionName; }
        };
        environment = new IEnvironment() {
            @Override public boolean isAmazonAppStoreInstalled() { return isInstalled("com.amazon.venezia"); }
            @Override public boolean isGooglePlayStoreInstalled() { return isInstalled("com.android.vending"); }
        };
    }

    @NonNull
    public static synchronized Amplify initSharedInstance(@NonNull Application application) {
        if (sharedInstance == null) {
            sharedInstance = new Amplify(application);
        }
        return sharedInstance;
    }

    /** @throws IllegalStateException if initSharedInstance was not called first */
    @NonNull
    public static synchronized Amplify getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("You must call initSharedInstance before calling getSharedInstance.");
        }
        return sharedInstance;
    }

    @NonNull
    public Amplify setPositiveFeedbackCollectors(@NonNull IFeedbackCollector... collectors) {
        positiveCollectors = new ArrayList<>(Arrays.asList(collectors));
        return this;
    }

    @NonNull
    public Amplify setCriticalFeedbackCollectors(@NonNull IFeedbackCollector... collectors) {
        criticalCollectors = new ArrayList<>(Arrays.asList(collectors));
        return this;
    }

    /** Cooldowns of a week after install and update; rate once; ask again after critical or declined feedback only in a new version. */
    @NonNull
    public Amplify applyAllDefaultRules() {
        // The library's default rules also require the Google Play Store to be installed and add a
        // cooldown after the last crash. This stub adds neither, so here the prompt can show on
        // devices without the store and right after a crash.
        return setInstallTimeCooldownDays(DEFAULT_COOLDOWN_DAYS)
                .setLastUpdateTimeCooldownDays(DEFAULT_COOLDOWN_DAYS)
                .addTotalEventCountRule(PromptInteractionEvent.USER_GAVE_POSITIVE_FEEDBACK, new MaximumCountRule(1))
                .addLastEventVersionNameRule(PromptInteractionEvent.USER_GAVE_CRITICAL_FEEDBACK, new VersionNameChangedRule(context))
                .addLastEventVersionNameRule(PromptInteractionEvent.USER_DECLINED_CRITICAL_FEEDBACK, new VersionNameChangedRule(context))
                .addLastEventVersionNameRule(PromptInteractionEvent.USER_DECLINED_POSITIVE_FEEDBACK, new VersionNameChangedRule(context));
    }

    @NonNull
    public Amplify setInstallTimeCooldownDays(int days) {
        installTimeCooldownDays = days;
        return this;
    }

    @NonNull
    public Amplify setLastUpdateTimeCooldownDays(int days) {
        lastUpdateTimeCooldownDays = days;
        return this;
    }

    @NonNull
    public Amplify addEnvironmentBasedRule(@NonNull IEnvironmentBasedRule rule) {
        environmentRules.add(rule);
        return this;
    }

    @NonNull
    public Amplify addTotalEventCountRule(@NonNull IEvent event, @NonNull IEventBasedRule<Integer> rule) {
        totalCountRules.add(new EventRule(event, rule));
        return this;
    }

    @NonNull
    public Amplify addLastEventVersionNameRule(@NonNull IEvent event, @NonNull IEventBasedRule<String> rule) {
        lastVersionRules.add(new EventRule(event, rule));
        return this;
    }

    @SuppressWarnings("unchecked")
    public boolean shouldPrompt() {
        for (IEnvironmentBasedRule rule : environmentRules) {
            if (!rule.shouldAllowFeedbackPrompt(environment)) {
                return false;
            }
        }
        PackageInfo info = packageInfo();
        long now = System.currentTimeMillis();
        if (info != null) {
            if (now - info.firstInstallTime < TimeUnit.DAYS.toMillis(installTimeCooldownDays)) {
                return false;
            }
            if (now - info.lastUpdateTime < TimeUnit.DAYS.toMillis(lastUpdateTimeCooldownDays)) {
                return false;
            }
        }
        for (EventRule r : totalCountRules) {
            String key = "count_" + r.event.getTrackingKey();
            Integer count = store.contains(key) ? store.getInt(key, 0) : null;
            if (!((IEventBasedRule<Integer>) r.rule).shouldAllowFeedbackPrompt(count)) {
                return false;
            }
        }
        for (EventRule r : lastVersionRules) {
            String version = store.getString("version_" + r.event.getTrackingKey(), null);
            if (!((IEventBasedRule<String>) r.rule).shouldAllowFeedbackPrompt(version)) {
                return false;
            }
        }
        return true;
    }

    /** Shows the prompt if the rules allow it; the view's answers come back to this object. */
    public void promptIfReady(@NonNull IPromptView promptView) {
        if (shouldPrompt()) {
            if (promptView instanceof View) {
                currentActivity = findActivity(((View) promptView).getContext());
            }
            promptView.addPromptEventListener(this);
            promptView.queryUserOpinion();
        }
    }

    /** Records the event; positive or critical feedback goes to the first collector that takes it. */
    @Override
    public void notifyEventTriggered(@NonNull IEvent event) {
        String key = event.getTrackingKey();
        store.edit()
                .putInt("count_" + key, store.getInt("count_" + key, 0) + 1)
                .putString("version_" + key, app.getVersionName())
                .apply();
        Activity activity = currentActivity;
        if (activity == null) {
            return;
        }
        List<IFeedbackCollector> collectors = event == PromptInteractionEvent.USER_GAVE_POSITIVE_FEEDBACK ? positiveCollectors
                : event == PromptInteractionEvent.USER_GAVE_CRITICAL_FEEDBACK ? criticalCollectors : null;
        if (collectors != null) {
            for (IFeedbackCollector collector : collectors) {
                if (collector.tryCollectingFeedback(activity, app, environment, device)) {
                    break;
                }
            }
        }
    }

    private Activity currentActivity;

    /** The activity hosting the prompt view, where the collectors start their screens. */
    private static Activity findActivity(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
