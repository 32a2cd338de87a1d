/*
 * Supplies a client name; EmptyClientInfo is the shown implementation, and it returns null.
 */
package obnotix.android.shared.diagnostics.statsd;

public interface ClientInfo {

    String getName();
}
