/*
 * Makes Koin startup idempotent: start is synchronized, so concurrent first callers run one at a
 * time, and only one of them finds no global context and starts Koin.
 */
package obnotix.android.shared.minipiano.di

import android.content.Context
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin

/**
 * Starts Koin once per process, from the application or from the first activity, whichever
 * comes first.
 */
object AppInitializer {

    object KoinStarter {
        @Synchronized
        fun start(context: Context) {
            if (GlobalContext.getOrNull() != null) return
            // Fully qualified to reach the package-level KoinStarter, which the nested object's
            // own name would otherwise shadow.
            val declaration = obnotix.android.shared.minipiano.di.KoinStarter(context)
            startKoin { declaration.invoke(this) }
        }
    }

    val starter = KoinStarter
}
