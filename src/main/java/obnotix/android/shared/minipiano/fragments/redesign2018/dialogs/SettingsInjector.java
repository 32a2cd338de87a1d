/*
 * Kotlin zero-argument function that resolves AppSettings from the Koin scope that Koin's Android
 * extension gives the stored ComponentCallbacks, passing on the qualifier and the parameter block.
 * Each invoke() does a new lookup. BaseDialogFragment wraps it in a Lazy with a null qualifier and
 * block, so the lookup runs once there.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.dialogs;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;
import org.koin.core.qualifier.Qualifier;

import obnotix.android.shared.minipiano.AppSettings;

public final class SettingsInjector extends Lambda implements Function0 {

    final ComponentCallbacks callbacks;
    final Qualifier qualifier;
    final Function0 block;

    @Override
    public final Object invoke() {
        return AndroidKoinScopeExtKt.getKoinScope(callbacks)
            .get(Reflection.getOrCreateKotlinClass(AppSettings.class), qualifier, block);
    }

    public SettingsInjector(final ComponentCallbacks callbacks, final Qualifier qualifier,
        final Function0 block) {
        // 0 is the arity that Lambda reports.
        super(0);
        this.callbacks = callbacks;
        this.qualifier = qualifier;
        this.block = block;
    }
}
