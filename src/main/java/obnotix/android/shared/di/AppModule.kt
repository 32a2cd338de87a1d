/*
 * Defines one Koin module, not created at start, that supplies a new DefaultListener per Listener
 * request and one shared DigestSink as Sink.
 */
package obnotix.android.shared.di

import org.koin.core.module.Module
import org.koin.dsl.module
import obnotix.android.shared.diagnostics.listener.Listener
import obnotix.android.shared.diagnostics.sink.DigestSink
import obnotix.android.shared.diagnostics.sink.Sink

object AppModule {

    private val module = module(
        createdAtStart = false,
    ) {
        // A new Listener per request; one shared Sink.

        factory<Listener> { DefaultListener() }

        single<Sink> { DigestSink() }
    }

    @JvmStatic
    fun getModule() = module
}
