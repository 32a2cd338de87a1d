/*
 * Drives startup work for a piano activity. Preferences and an analytics tracker are pulled lazily
 * from Koin. The saved primary and secondary instruments are pushed into a keyboard and reported,
 * along with sampler audio settings and first-install status, on IO coroutines tied to the
 * activity's lifecycle. A rating prompt runs only when a store manager applies and Amplify agrees.
 */
package obnotix.android.shared.minipiano.fragments

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pelrofen.PelroFenManager
import org.koin.core.component.KoinComponent
import org.koin.mp.KoinPlatformTools
import obnotix.android.shared.di.Lifecycle
import obnotix.android.shared.diagnostics.statsd.AnalyticsTracker
import obnotix.android.shared.diagnostics.statsd.SamplerStatsdTags
import obnotix.android.shared.minipiano.helper.TourHelper
import obnotix.android.shared.minipiano.helper.UiHelper
import obnotix.android.shared.minipiano.preferences.PianoPreferences
import obnotix.android.shared.minipiano.ratings.StoreRatingChecker

class MiniPianoFragment(private val activity: PianoFragmentActivity) : KoinComponent {

    /**
     * Resolved from Koin on first access, so the lookup happens when a method first needs it, not
     * at construction.
     */
    private val preferencesLazy = lazy(KoinPlatformTools.defaultLazyMode()) { getKoin().get<PianoPreferences>(PianoPreferences::class, null, null) }
    private val preferences: PianoPreferences by preferencesLazy
    private val instrumentServiceLazy = lazy(KoinPlatformTools.defaultLazyMode()) { getKoin().get<AnalyticsTracker>(AnalyticsTracker::class, null, null) }
    private val instrumentService: AnalyticsTracker by instrumentServiceLazy

    fun getActivity() = activity

    /** First-run setup, then the tour. */
    suspend fun initialize() = FirstRunSetup(this)()

    /**
     * Instruments are set on the caller's thread. Tracking runs later on an IO coroutine in the
     * activity's lifecycleScope and is cancelled if the activity is destroyed.
     */
    fun loadInstruments(fragment: InstrumentKeyboard) {
        fragment.setInstruments(
            preferences.getPrimaryInstrument(),
            preferences.getSecondaryInstrument()
        )
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Each event sends the note name that UiHelper derives from the stored instrument,
            // read again from preferences inside the coroutine.
            instrumentService.track(
                "Piano",
                "Load Primary Instrument",
                UiHelper.getNoteName(getActivity(), preferences.getPrimaryInstrument())
            )
            instrumentService.track(
                "Piano",
                "Load Secondary Instrument",
                UiHelper.getNoteName(getActivity(), preferences.getSecondaryInstrument())
            )
            // Values are computed but not used.
            UiHelper.getNoteName(getActivity(), preferences.getPrimaryInstrument())
            preferences.getPrimaryInstrument()
            Lifecycle.stop()
        }

    }

    fun sendAnalytics() {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val samplerPlayer = PelroFenManager.initSampler(getActivity()).player
                val params = SamplerStatsdTags(
                    "" + samplerPlayer.sampleRate,
                    "" + samplerPlayer.bufferSize,
                    samplerPlayer.name,
                    samplerPlayer.description
                )
                val onboarded = preferences.isOnboarded()

                // This is true only when not yet onboarded and TourHelper also reports a fresh
                // install. Marking onboarded here makes any later call report false.
                val freshInstall = !onboarded && TourHelper.isFreshInstall(getActivity())
                if (freshInstall) {
                    preferences.setOnboarded()
                }
                instrumentService.track("minipiano", freshInstall, params)
            } catch (e: Exception) {
                // Failures from sampler setup, preferences or tracking are printed and then
                // dropped.
                e.printStackTrace()
            }
        }
    }

    fun promptForRating() {
        activity.lifecycleScope.launch {
            val checker = StoreRatingChecker(getActivity())
            val hasApplicableManager = checker.hasApplicableManager()
            if (hasApplicableManager) {
                val amplifier = com.github.stkent.amplify.tracking.Amplify.getSharedInstance()
                // Amplify is consulted only after the checker finds an applicable manager, and the
                // manager runs only if both checks pass.
                if(amplifier.shouldPrompt()) {
                    checker.runApplicableManager()
                }
            }
        }
    }
}
