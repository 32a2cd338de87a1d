/*
 * Final implementation of Listener that declares no members of its own.
 */
package obnotix.android.shared.di;

import obnotix.android.shared.diagnostics.listener.Listener;

public final class DefaultListener implements Listener {

}
