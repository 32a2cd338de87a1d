/*
 * ClientInfo whose getName always returns null, for callers that have no name to report.
 */
package obnotix.android.shared.diagnostics.statsd;

public final class EmptyClientInfo implements ClientInfo {

    @Override
    public final String getName() {
        return null;
    }
}
