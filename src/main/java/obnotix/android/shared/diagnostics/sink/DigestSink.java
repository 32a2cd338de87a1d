/*
 * Sink implementation that declares no members, so it carries only the Sink type.
 */
package obnotix.android.shared.diagnostics.sink;

final public class DigestSink implements Sink {

}
