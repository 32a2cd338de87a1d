/*
 * Starts diagnostics once per process: on non-debuggable builds it injects the Sink, hands it to
 * Reporter and mirrors the reporter flow into Reporter.enabled. On every build it injects the
 * AnalyticsTracker, enables it only when not debuggable, and mirrors the hooks flow into Hooks and
 * the tracker. Both flows are collected on an IO scope with a SupervisorJob, so one failing
 * collector does not cancel the other. Hooks.init runs right after the collectors are launched,
 * not after their first value.
 */
package obnotix.android.shared.di

import android.content.Context
import android.content.pm.ApplicationInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import obnotix.android.shared.diagnostics.sink.Sink
import obnotix.android.shared.diagnostics.statsd.AnalyticsTracker
import obnotix.android.shared.diagnostics.statsd.ClientInfo

object AppBootstrap : KoinComponent {

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private var initialized = false

    @JvmStatic
    fun start(
        context: Context,
        hooksEnabled: Flow<Boolean>,
        reporterEnabled: Flow<Boolean>,
        clientInfo: ClientInfo,
        debug: Boolean,
    ) {
        // A second call returns here, so flows and client info passed later are ignored.
        if (initialized) return

        initialized = true

        val isDebuggable =
            context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

        // The reporter is only wired up for non-debuggable builds.
        if (!isDebuggable) {
            val sinkLazy: Lazy<Sink> = inject()

            scope.launch {
                // collectLatest cancels the block for an older value when a newer one arrives, so
                // the latest enabled state wins.
                reporterEnabled.collectLatest { enabled ->
                    if (enabled) resolveCache(sinkLazy)
                    if (enabled && clientInfo.name != null) {
                        resolveCache(sinkLazy)
                    }
                    Reporter.enabled = enabled
                }
            }
            // This resolves the Sink on the calling thread, right after the collector is launched.
            Reporter.sink = sinkLazy.value
        }

        val settingsLazy: Lazy<AnalyticsTracker> = inject()

        settingsLazy.value.setEnabled(!isDebuggable)

        scope.launch {
            hooksEnabled.collectLatest { enabled ->
                Hooks.enabled = enabled
                resolveSettings(settingsLazy).setHooksEnabled(enabled)
            }
        }

        Hooks.init()
    }

    // Resolves the lazily injected sink from Koin.
    private fun resolveCache(cache: Lazy<Sink>): Sink = cache.value

    // Resolves the lazily injected tracker from Koin.
    private fun resolveSettings(settings: Lazy<AnalyticsTracker>): AnalyticsTracker = settings.value
}
