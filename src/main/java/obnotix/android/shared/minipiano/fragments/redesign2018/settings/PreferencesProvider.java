/*
 * A zero-argument function that, each time it is invoked, looks up the PianoPreferences instance
 * in the Koin scope of the stored component, passing along the stored qualifier and parameter
 * block. TuningFragment wraps it in a synchronized lazy with both left null, so the lookup runs on
 * first use.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;
import org.koin.core.qualifier.Qualifier;

import obnotix.android.shared.minipiano.preferences.PianoPreferences;

/**
 * Resolves the piano preferences from the Koin scope of a component.
 */
public final class PreferencesProvider extends Lambda implements Function0 {
  final ComponentCallbacks callbacks;

  final Qualifier qualifier;

  final Function0 block;

  @Override
  public final Object invoke() {
    return AndroidKoinScopeExtKt.getKoinScope(callbacks).get(Reflection.getOrCreateKotlinClass(PianoPreferences.class), qualifier, block);
  }

  public PreferencesProvider(ComponentCallbacks callbacks, Qualifier qualifier, Function0 parameters) {
    // Arity zero matches Function0, whose invoke takes no arguments.
    super(0);
    this.callbacks = callbacks;
    this.qualifier = qualifier;
    this.block = parameters;
  }
}
