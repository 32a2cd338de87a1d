/*
 * Builds one Koin module of process-wide singletons and exposes it to Java through a static
 * getter. Each single is created on first request and then shared. Every get() argument is
 * resolved by type from the started context, so each needs exactly one matching definition there.
 * Definitions needing a Context take it from androidContext, which requires Koin to have been
 * started with an Android context.
 */
package obnotix.android.shared.minipiano.di

import app.addon.AddonLoader
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import obnotix.android.shared.di.MapFlagSource
import obnotix.android.shared.diagnostics.statsd.DurationTimer
import obnotix.android.shared.diagnostics.statsd.EventLogger
import obnotix.android.shared.diagnostics.statsd.KeyedTimer
import obnotix.android.shared.minipiano.device.DeviceSetup
import obnotix.android.shared.minipiano.AppSettings
import obnotix.android.shared.minipiano.R
import obnotix.android.shared.minipiano.customization.Customization
import obnotix.android.shared.diagnostics.statsd.AnalyticsTracker
import obnotix.android.shared.minipiano.helper.PianoSetupHelper
import obnotix.android.shared.minipiano.helper.TempoLabels
import obnotix.android.shared.minipiano.preferences.PianoPreferences
import obnotix.android.shared.minipiano.helper.review.ReviewManager
import obnotix.android.shared.minipiano.preferences.InstrumentSettings
import obnotix.android.shared.minipiano.ratings.AmplifyFeedbackSettings
import obnotix.android.shared.minipiano.ratings.AmplifyPromptStrategy
import obnotix.android.shared.minipiano.ratings.FeedbackConfig
import obnotix.android.shared.minipiano.ratings.FeedbackDialogRatingAction
import obnotix.android.shared.minipiano.ratings.GooglePlayOrAmazonRule
import obnotix.android.shared.minipiano.ratings.StoreInstallerRatingManager
import obnotix.android.shared.minipiano.ratings.StoreRatingManagersConfig
import obnotix.android.shared.minipiano.songs.dialog.SongCatalog
import obnotix.android.shared.minipiano.songs.dialog.SongPreviewPlayer
import obnotix.android.shared.visualpiano.implementations.backdrop.BackdropLoader

/**
 * Definitions shared by every edition of the app.
 */
object KoinModules {

    private val module = module {
        single { AddonLoader(androidContext()) }
        single { BackdropLoader(androidContext()) }
        single { DeviceSetup() }
        single { SongCatalog(androidContext()) }
        // get() takes its type from SongPreviewPlayer's constructor; a missing or duplicate
        // definition for that type fails only when the player is first requested.
        single { SongPreviewPlayer(androidContext(), get()) }
        // ReviewManager is given its own flag source over an empty map rather than a definition
        // from the module.
        single { ReviewManager(MapFlagSource(emptyMap())) }
        // Each statsd helper takes one dependency resolved by type at first use, so a failing
        // lookup shows up then, not when Koin starts.
        single { DurationTimer(get()) }
        single { EventLogger(get()) }
        single { KeyedTimer(get()) }
        single { InstrumentSettings(get()) }
        // The strategy, action and rule are built inline as fresh instances, so none of them can
        // be requested from Koin on its own.
        single {
            AmplifyFeedbackSettings(listOf(AmplifyPromptStrategy()), listOf(FeedbackDialogRatingAction()), listOf(GooglePlayOrAmazonRule()))
        }
        single { StoreRatingManagersConfig(listOf(StoreInstallerRatingManager())) }
        single { FeedbackConfig(androidContext()) }
        single { PianoPreferences(androidContext()) }
        single { AnalyticsTracker() }
        single { AppSettings() }
        single { TempoLabels(androidContext()) }
        // Both arguments are resolved when PianoSetupHelper is first requested, which also creates
        // those singletons if nothing has asked for them yet.
        single { PianoSetupHelper(get(), get()) }
        // Both strings are read once, in the locale active when Customization is first requested,
        // and the single keeps them across later locale changes.
        single {
            Customization(androidContext().getString(R.string.feedback_email_address), androidContext().getString(R.string.feedback_summary_text))
        }
    }

    /**
     * JvmStatic lets Java call KoinModules.getModule() without going through INSTANCE.
     */
    @JvmStatic
    fun getModule(): Module = module
}
