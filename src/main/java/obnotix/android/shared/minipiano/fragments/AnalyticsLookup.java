/*
 * Resolves a KeyedTimer from the Koin scope of an Android component each time it is invoked,
 * passing the stored qualifier and parameter supplier through unchanged. AnalyticsFragment uses it
 * to start its lazy timer, passing the fragment itself and null for both, so the default
 * definition is fetched with no parameters.
 */
package obnotix.android.shared.minipiano.fragments;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

import obnotix.android.shared.diagnostics.statsd.KeyedTimer;

public final class AnalyticsLookup extends Lambda implements Function0 {
    final ComponentCallbacks callbacks;
    final Qualifier qualifier;
    final Function0 parameters;

    @Override
    public final Object invoke() {
        ComponentCallbacks componentCallbacks = this.callbacks;
        Qualifier qualifier = this.qualifier;
        Function0 params = this.parameters;
        Scope koinScope = AndroidKoinScopeExtKt.getKoinScope(componentCallbacks);
        return koinScope.get(Reflection.getOrCreateKotlinClass(KeyedTimer.class), qualifier, params);
    }

    public AnalyticsLookup(ComponentCallbacks componentCallbacks, Qualifier qualifier, Function0 parameters) {
        // Arity zero, matching Function0.
        super(0);
        this.callbacks = componentCallbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }
}
