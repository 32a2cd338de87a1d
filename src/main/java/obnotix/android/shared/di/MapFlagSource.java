/*
 * FlagSource backed by a fixed boolean map supplied at construction, with no long values. Every
 * public method rejects a null argument through Kotlin's Intrinsics check.
 */
package obnotix.android.shared.di;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MapFlagSource implements FlagSource {

    @Override
    public final void observe(final Function1<? super Boolean, Unit> onInitialised) {
        Intrinsics.checkNotNullParameter(onInitialised, "");
        // The map is complete at construction, so readiness is reported at once and on the
        // caller's thread.
        onInitialised.invoke(true);
    }

    @Override
    public final Boolean getFlag(final String key) {
        Intrinsics.checkNotNullParameter(key, "");
        // A key absent from the map yields null, not false.
        return flags.get(key);
    }

    @Override
    public final Long getLong(String key) {
        Intrinsics.checkNotNullParameter(key, "");
        // No long values are held, so every key yields null.
        return null;
    }

    public MapFlagSource(final Map<String, Boolean> flags) {
        super();

        Intrinsics.checkNotNullParameter(flags, "");
        this.flags = flags;
    }

    private final Map<String, Boolean> flags;
}
