/*
 * A zero-argument Kotlin function object that stores a Koin component, a qualifier and a parameter
 * supplier, and performs a Context lookup each time it is invoked. ThumbnailLoader wraps it in a
 * Lazy, so the lookup runs on the first use of the context.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.glide;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.component.KoinComponent;
import org.koin.core.component.KoinScopeComponent;
import org.koin.core.qualifier.Qualifier;

// Resolves the Context from the component's scope, or from the root scope otherwise.
public final class KoinContextProvider extends Lambda implements Function0 {
    final KoinComponent component;
    final Qualifier qualifier;
    final Function0 parameters;

    @Override
    public final Object invoke() {
        // The qualifier and parameters are passed to the scope lookup unchanged, including the
        // nulls that ThumbnailLoader supplies.
        return (component instanceof KoinScopeComponent ? ((KoinScopeComponent) component).getScope() : component.getKoin().getScopeRegistry().getRootScope()).get(Reflection.getOrCreateKotlinClass(Context.class), qualifier, parameters);
    }

    public KoinContextProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 params) {
        // Arity 0 matches the Function0 contract of invoke().
        super(0);
        this.component = koinComponent;
        this.qualifier = qualifier;
        this.parameters = params;
    }
}
