/*
 * Implements ModuleLoader by adding the pro module list to the global Koin context, which has to
 * be started already when loadModules runs.
 */
package obnotix.android.koin;

import org.koin.core.context.DefaultContextExtKt;

import obnotix.android.minipiano_pro.ProKoinModules;
import obnotix.android.shared.minipiano.di.ModuleLoader;

public final class ActualKoin implements ModuleLoader {

    @Override
    public final void loadModules() {
        DefaultContextExtKt.loadKoinModules(ProKoinModules.getModules());
    }
}
