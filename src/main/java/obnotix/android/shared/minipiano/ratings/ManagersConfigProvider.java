/*
 * When invoked, resolves StoreRatingManagersConfig from Koin, using the component's own scope if
 * it is a KoinScopeComponent and the root scope otherwise. StoreRatingChecker wraps it in a lazy
 * holder, so the lookup happens on first access and not when this object is built.
 */
package obnotix.android.shared.minipiano.ratings;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.Nullable;
import org.koin.core.component.KoinComponent;
import org.koin.core.component.KoinScopeComponent;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

public final class ManagersConfigProvider extends Lambda implements Function0 {
    final KoinComponent component;
    final Qualifier qualifier;
    final Function0 parameters;

    @Nullable
    @Override
    public final Object invoke() {
        final KoinComponent component = this.component;
        Qualifier qualifier = this.qualifier;
        Function0 parameters = this.parameters;
        Scope scope;
        if (component instanceof KoinScopeComponent) {
            scope = ((KoinScopeComponent)component).getScope();
        } else {
            scope = component.getKoin().getScopeRegistry().getRootScope();
        }

        // A null qualifier and null parameters, as StoreRatingChecker passes, select the
        // unqualified definition with no injected parameters.
        return scope.get(Reflection.getOrCreateKotlinClass(StoreRatingManagersConfig.class), qualifier, parameters);
    }

    public ManagersConfigProvider(KoinComponent component, Qualifier qualifier, Function0 parameters) {
        // Declares arity zero to the Kotlin Lambda base, matching Function0.
        super(0);
        this.component = component;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }
}
