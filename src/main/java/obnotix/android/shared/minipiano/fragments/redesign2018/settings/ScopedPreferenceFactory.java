/*
 * Acts as a zero-argument function that looks up PianoPreferences when invoked, using the Koin
 * scope of the component it was given. It serves as the initializer of a Kotlin Lazy in
 * InstrumentSettingsContainerFragment, so the lookup waits until the first getValue there. The
 * stored qualifier and parameters are passed to the lookup unchanged.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;
import org.koin.core.qualifier.Qualifier;

import obnotix.android.shared.minipiano.preferences.PianoPreferences;

// Resolves PianoPreferences from the Koin scope of the given component
public final class ScopedPreferenceFactory extends Lambda implements Function0 {
    final ComponentCallbacks callbacks;
    final Function0 parameters;
    final Qualifier qualifier;

    public ScopedPreferenceFactory(ComponentCallbacks callbacks, Qualifier qualifier, Function0 parameters) {
        // An arity of 0 matches the Function0 interface that the Lazy calls.
        super(0);
        this.callbacks = callbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        // Each call performs a fresh lookup; caching comes only from the Lazy that wraps this
        // factory.
        return AndroidKoinScopeExtKt.getKoinScope(callbacks).get(Reflection.getOrCreateKotlinClass(PianoPreferences.class), qualifier, parameters);
    }
}
