/*
 * Wraps a Koin lookup of PianoPreferences as a no-argument function for the settings view model.
 * It resolves from the component's own scope when it is a KoinScopeComponent and from the root
 * scope otherwise. SettingsViewModel wraps it in a Lazy, so the lookup runs once, at the first
 * read.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.viewmodel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.component.KoinComponent;
import org.koin.core.component.KoinScopeComponent;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

import obnotix.android.shared.minipiano.preferences.PianoPreferences;

public final class PianoPreferencesProvider extends Lambda implements Function0 {
    final KoinComponent component;
    final Qualifier qualifier;
    final Function0 parameters;

    // Dependency aide to inline the creation of objects from the registered dependencies.
    @Override
    public final Object invoke() {
        Scope scope = component instanceof KoinScopeComponent ?
                ((KoinScopeComponent) component).getScope() :
                component.getKoin().getScopeRegistry().getRootScope();
        return scope.get(Reflection.getOrCreateKotlinClass(PianoPreferences.class), qualifier, parameters);
    }

    public PianoPreferencesProvider(KoinComponent component, Qualifier qualifier, Function0 parameters) {
        // Arity 0 matches Function0, so invoke takes no arguments.
        super(0);
        this.component = component;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }
}
