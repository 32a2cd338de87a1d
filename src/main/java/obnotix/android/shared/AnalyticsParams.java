/*
 * Holder of three enums with one constant each; the private constructor blocks instances.
 */
package obnotix.android.shared;

/**
 * Values passed as referrer parameters with store links.
 */
public final class AnalyticsParams {

    private AnalyticsParams() {
    }

    /** The app the link comes from. */
    public enum AppVariant {
        MiniPianoLite
    }

    /** What the link offers. */
    public enum PromoAction {
        UpgradeToPaid
    }

    /** Where in the app the link was opened. */
    public enum EntryPoint {
        MenuItem
    }
}
