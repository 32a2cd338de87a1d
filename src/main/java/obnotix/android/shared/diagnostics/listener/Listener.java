/*
 * Interface with no methods; DefaultListener is the shown implementation, and it adds none either.
 */
package obnotix.android.shared.diagnostics.listener;

public interface Listener {

}
