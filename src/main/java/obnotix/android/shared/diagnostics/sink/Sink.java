/*
 * Interface with no methods; DigestSink is the shown implementation of it.
 */
package obnotix.android.shared.diagnostics.sink;

public interface Sink {

}
