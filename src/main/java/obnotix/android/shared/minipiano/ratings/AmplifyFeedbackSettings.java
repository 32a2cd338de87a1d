/*
 * Groups the feedback collectors used for positive and negative answers with the environment rules
 * that decide whether the prompt may appear. Equality, hash and text form are all derived from
 * these three lists, always in the same order. The constructor stores the given lists without
 * copying them, so later changes to a caller's list show through the getters.
 */
package obnotix.android.shared.minipiano.ratings;

import com.github.stkent.amplify.feedback.IFeedbackCollector;
import com.github.stkent.amplify.tracking.interfaces.IEnvironmentBasedRule;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Feedback collectors and environment rules for Amplify.
 */
public final class AmplifyFeedbackSettings {
    private final List<IFeedbackCollector> positiveFeedbackCollectors;
    private final List<IFeedbackCollector> negativeFeedbackCollectors;
    private final List<IEnvironmentBasedRule> environmentalRules;

    public AmplifyFeedbackSettings(
        List<? extends IFeedbackCollector> positiveFeedbackCollectors,
        List<? extends IFeedbackCollector> negativeFeedbackCollectors,
        List<? extends IEnvironmentBasedRule> environmentalRules
    ) {
        // The unchecked casts only narrow the wildcard types for storage; no element is checked or
        // copied. hashCode dereferences each list, so all three must be non-null.
        this.positiveFeedbackCollectors = (List<IFeedbackCollector>) positiveFeedbackCollectors;
        this.negativeFeedbackCollectors = (List<IFeedbackCollector>) negativeFeedbackCollectors;
        this.environmentalRules = (List<IEnvironmentBasedRule>) environmentalRules;
    }

    public final List<IFeedbackCollector> getPositiveFeedbackCollectors() {
        return positiveFeedbackCollectors;
    }

    public final List<IFeedbackCollector> getNegativeFeedbackCollectors() {
        return negativeFeedbackCollectors;
    }

    public final List<IEnvironmentBasedRule> getEnvironmentalRules() {
        return environmentalRules;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof AmplifyFeedbackSettings)) { return false; }
        AmplifyFeedbackSettings other = (AmplifyFeedbackSettings) o;
        // Intrinsics.areEqual is a null-tolerant equals. List equality compares elements in order,
        // so the same collectors in another order make the settings unequal.
        if (!Intrinsics.areEqual(positiveFeedbackCollectors, other.positiveFeedbackCollectors)) { return false; }
        if (!Intrinsics.areEqual(negativeFeedbackCollectors, other.negativeFeedbackCollectors)) { return false; }
        if (!Intrinsics.areEqual(environmentalRules, other.environmentalRules)) { return false; }
        return true;
    }

    @Override
    public final int hashCode() {
        // This is the usual 31-multiplier combination: for list hashes a, b and c the result is
        // (31*a + b)*31 + c = 961a + 31b + c, and overflow wraps silently.
        int result = positiveFeedbackCollectors.hashCode();
        result = 31 * result + negativeFeedbackCollectors.hashCode();
        result = 31 * result + environmentalRules.hashCode();
        return result;
    }

    @NotNull
    @Override
    public final String toString() {
        return "AmplifyFeedbackSettings(" + "positiveFeedbackCollectors=" + positiveFeedbackCollectors + ", negativeFeedbackCollectors=" + negativeFeedbackCollectors + ", environmentalRules=" + environmentalRules + ')';
    }
}
