/*
 * Resolves PianoPreferences from Koin for a component each time it is invoked, passing the stored
 * qualifier and parameter supplier through. PianoModeViewModel uses it to start its lazy
 * preferences, with null for both.
 */
package obnotix.android.shared.minipiano.fragments;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.component.KoinComponent;
import org.koin.core.component.KoinScopeComponent;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

import obnotix.android.shared.minipiano.preferences.PianoPreferences;

public final class PreferencesLookup extends Lambda implements Function0 {
    final KoinComponent component;
    final Qualifier qualifier;
    final Function0 parameters;

    @Override
    public final Object invoke() {
        KoinComponent koinComponent = this.component;
        Qualifier qualifier = this.qualifier;
        Function0 params = this.parameters;
        // A component that has its own scope resolves from that scope. Any other component, such
        // as PianoModeViewModel, resolves from the root scope of its Koin instance.
        Scope scope = koinComponent instanceof KoinScopeComponent ? ((KoinScopeComponent) koinComponent).getScope() : koinComponent.getKoin().getScopeRegistry().getRootScope();
        return scope.get(Reflection.getOrCreateKotlinClass(PianoPreferences.class), qualifier, params);
    }

    public PreferencesLookup(KoinComponent component, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.component = component;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }
}
