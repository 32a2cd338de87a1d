/*
 * Contract for reading boolean and long values by key, plus a callback that reports when the
 * source is initialised.
 */
package obnotix.android.shared.di;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface FlagSource {

    void observe(Function1<? super Boolean, Unit> onInitialised);
    Boolean getFlag(final String key);
    Long getLong(final String key);
}
