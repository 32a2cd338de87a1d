/*
 * Holds a feedback email address, a feedback summary text and an isChina flag as an immutable
 * value, with equals, hashCode and toString covering all three. The only constructor sets isChina
 * to false, so isChina() returns false for every instance.
 */
package obnotix.android.shared.minipiano.customization;

import kotlin.jvm.internal.Intrinsics;

public final class Customization {

    private final boolean isChina;
    private final String feedbackEmailAddress;
    private final String feedbackSummaryText;

    public Customization(
            final String feedbackEmailAddress,
            final String feedbackSummaryText
    ) {
        // isChina has no constructor parameter, so every instance gets false.
        this.isChina            = false;
        this.feedbackEmailAddress = feedbackEmailAddress;
        this.feedbackSummaryText   = feedbackSummaryText;
    }

    public boolean isChina() {
        return isChina;
    }

    public String getFeedbackEmailAddress() {
        return feedbackEmailAddress;
    }

    public String getFeedbackSummaryText() {
        return feedbackSummaryText;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Customization)) return false;

        final Customization that = (Customization) other;

        if (this.isChina != that.isChina                        ) return false;
        // Intrinsics.areEqual compares in a null-aware way, so two null addresses count as equal.
        if (!Intrinsics.areEqual(this.feedbackEmailAddress, that.feedbackEmailAddress)) return false;
        if (!Intrinsics.areEqual(this.feedbackSummaryText, that.feedbackSummaryText  )) return false;

        return true;
    }

    public int hashCode() {
        // Example: start from Boolean.hashCode(false), which is 1237, then take 31 * 1237 plus the
        // address hash, then multiply that by 31 and add the summary hash.
        int result = Boolean.hashCode(isChina);

        result = 31 * result + feedbackEmailAddress.hashCode();
        result = 31 * result + feedbackSummaryText.hashCode();

        return result;
    }

    /**
     * Includes the email address and summary text verbatim, so the result carries whatever those
     * strings contain.
     */
    public String toString() {
        return "Customization(isChina=" + isChina + ", feedbackEmailAddress=" + feedbackEmailAddress + ", feedbackSummaryText=" + feedbackSummaryText + ")";
    }

}
