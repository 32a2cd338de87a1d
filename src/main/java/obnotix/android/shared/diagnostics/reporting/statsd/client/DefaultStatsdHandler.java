package obnotix.android.shared.diagnostics.reporting.statsd.client;

/**
 * The handler the statsd client reports its send failures to.
 */
public class DefaultStatsdHandler {
}
