/*
 * Shows a splash image, then waits on the navigator's event stream for a pause event before doing
 * any sampler work. On that event, a background coroutine configures the sampler, requests a
 * review, then runs four parallel child jobs: piano settings with backdrop loading, sampler
 * preload, song catalog loading and device setup. The splash screen waits for all of these jobs to
 * finish. It then switches to the main thread, opens the main activity class chosen by
 * MainActivitySetting, and finishes itself. The companion's introShown flag is process-wide and is
 * set as soon as sampler setup begins.
 */
package obnotix.android.shared.minipiano

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pelrofen.PelroFen
import pelrofen.PelroFenManager
import pelrofen.PelroFenNotice
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import app.addon.AddonLoader
import obnotix.music.harmony.NoteRangeBuilder
import obnotix.android.shared.di.Hooks
import obnotix.android.shared.di.Reporter
import obnotix.android.shared.minipiano.device.DeviceSetup
import obnotix.android.shared.minipiano.navigation.Event
import obnotix.android.shared.minipiano.navigation.PianoNavigator
import obnotix.android.shared.minipiano.di.AppInitializer
import obnotix.android.shared.minipiano.di.MainActivitySetting
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.GeneralSettingsFragment
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.LabelSettingsFragment
import obnotix.android.shared.minipiano.helper.UiHelper
import obnotix.android.shared.minipiano.helper.review.ReviewManager
import obnotix.android.shared.minipiano.songs.dialog.SongCatalog
import obnotix.android.shared.splash.SplashScreen
import obnotix.android.shared.visualpiano.implementations.backdrop.BackdropLoader

/**
 * The splash activity, which sets up the sampler and addons and then opens
 * the main activity.
 */
@OptIn(KoinInternalApi::class)
class SplashScreenActivity : AppCompatActivity() {

    /**
     * The lazily injected [PianoNavigator].
     */
    private val viewModelLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The navigator comes from the activity's Koin scope. SYNCHRONIZED matters because it can
        // be first read on the main thread in onResume or on an IO thread in the onCreate
        // coroutine.
        getKoinScope().get<PianoNavigator>()
    }

    /**
     * Makes onResume act only on the first resume after each onCreate, which resets it to false.
     */
    private var resumeHandled = false

    private val viewModel: PianoNavigator
        get() = viewModelLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resumeHandled = false
        setContentView(R.layout.activity_splash)

        AppInitializer.starter.start(this)
        window?.let { UiHelper.setImmersive(it, true) }
        SplashScreen(this).showImage(R.drawable.splash_image)

        // Wait for the navigator's pause event, then set up the sampler and
        // open the main activity.
        val scope = lifecycleScope
        // The coroutine is tied to lifecycleScope, so destroying the activity cancels it.
        // collectLatest cancels unfinished work for an earlier event when a new one arrives. For
        // example, a second Pause during the delay restarts the wait, and only the later event
        // proceeds. Any event other than Pause is ignored.
        scope.launch(Dispatchers.IO) {
            MiniPianoApp.initialize(application)
            viewModel.events().collectLatest { event ->
                if (event is Event.Pause) {
                    delay(event.delayMillis())
                    // setUpSampler suspends until every setup job has joined, so the main activity
                    // starts only after sampler preload, catalog load and device setup end.
                    setUpSampler(this@SplashScreenActivity)
                    startMainActivity(this@SplashScreenActivity, viewModel)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (resumeHandled) return
        resumeHandled = true
        // Reading the property forces the lazy navigator to resolve on the main thread; the value
        // itself is discarded.
        viewModel
    }

    override fun onStart() {
        super.onStart()
        Hooks.pause()
    }

    companion object : KoinComponent {

        /** Whether [setUpSampler] has been started in this process. */
        private var introShown = false

        /**
         * Read-only outside the companion; markIntroShown is the only way to set it, and nothing
         * resets it to false.
         */
        val isIntroShown: Boolean
            get() = introShown

        fun markIntroShown() {
            introShown = true
        }

        /******************************************************************************************
         * Starting the main activity.
         ******************************************************************************************/

        suspend fun startMainActivity(activity: SplashScreenActivity,
                                      viewModel: PianoNavigator) {
            // Lazy, so MainActivitySetting is resolved only inside the main-thread block below,
            // through resolveSettings.
            val appSettings = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                activity.getKoinScope().get<MainActivitySetting>()
            }
            // Starting an activity and finishing this one must happen on the main thread, while
            // the caller runs on IO.
            withContext(Dispatchers.Main) {
                val intent = Intent(activity, appSettings.resolveSettings().mainActivityClass)
                activity.startActivity(intent)
                activity.finish()
            }
        }

        /**
         * Reading value triggers the Koin lookup on whichever thread calls it.
         */
        private fun Lazy<MainActivitySetting>.resolveSettings(): MainActivitySetting = value

        /**
         * Runs the sampler setup jobs and waits until they finish. Errors are
         * reported instead of thrown.
         */
        private suspend fun setUpSampler(context: Context) {
            try {
                // The flag is set before any setup work, so it is true even if a later step fails.
                markIntroShown()

                // This scope is separate from the activity's lifecycleScope, so cancelling the
                // caller's join does not cancel this work. The CancellationException from join is
                // caught below and only printed.
                val job = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                    val reviewManager: kotlin.Lazy<ReviewManager> = lazy {
                        get<ReviewManager>()
                    }

                    // Runs before any child job, so backend, mixer and logger settings are in
                    // place before startSampler calls initSampler.
                    configureSampler(context)

                    // Review request runs sequentially, after configuration and before the child
                    // jobs are launched.
                    reviewManager.value.requestReview()

                    // The four child launches run concurrently. The outer job completes, and join
                    // returns, only when all of them have ended.
                    launch {
                        LabelSettingsFragment.applyPianoSettings()
                        lazy { get<BackdropLoader>() }.value.load()
                    }
                    launch { startSampler(context) }
                    launch { showSongDialog() }
                    launch { lazy { get<DeviceSetup>() }.value.initDevice() }

                }
                job.join()

            } catch (e: CancellationException) {
                e.printStackTrace()
            } catch (e: Exception) {
                Reporter.logThrowable(e)
            }
        }

        /**
         * Configure the sampler's delay settings, mixer, audio backend and
         * logger.
         */
        private fun configureSampler(context: Context) {
            val addonLoader = lazy { get<AddonLoader>() }
            // Only the first loaded addon supplies delay settings. With no addons, or no
            // delaySettings, the delay settings are left unchanged.
            val addon = addonLoader.value.addons.takeIf { it.isNotEmpty() }?.get(0)
            addon?.delaySettings?.let { PelroFenManager.setDelaySettings(it) }
            // The fast mixer is enabled except when DolbyActivity.isAmazon is true.
            PelroFenManager.setFastMixer(!DolbyActivity.isAmazon)
            PelroFenManager.setBackend(
                    if (GeneralSettingsFragment.isAAudioEnabled(context)) {
                        PelroFen.AudioBackend.AAudio
                    } else {
                        PelroFen.AudioBackend.OpenSLES
                    }
            )
            // Both flags derive from the same setting. With AAudio enabled, the backend is AAudio
            // and useOpenSLES is false; with AAudio disabled, the backend is OpenSLES and
            // useOpenSLES is true.
            PelroFenManager.useOpenSLES = !GeneralSettingsFragment.isAAudioEnabled(context)
            PelroFenManager.useOboe = true
            // Every logger callback forwards to Reporter; recordStatus and recordSetting both pass
            // their three arguments unchanged to addToTab.
            PelroFenManager.setLogger(object : PelroFenManager.SamplerLogger {
                override fun leaveBreadcrumb(message: String) {
                    Reporter.logMessage(message)
                }

                /**
                 * Log a notice to our own logging.
                 */
                override fun logNotice(notice: PelroFenNotice) {
                    Reporter.recordHash(notice)
                }

                override fun recordStatus(tab: String, title: String, text: String) {
                    Reporter.addToTab(tab, title, text)
                }

                override fun recordSetting(tab: String, title: String, text: String) {
                    Reporter.addToTab(tab, title, text)
                }

                override fun logException(e: Throwable) {
                    Reporter.logThrowable(e)
                }
            })
        }

        /** Start the sampler. */
        private fun startSampler(context: Context) {
            try {
                // The addon loader is resolved only when preloading is actually needed.
                val addonLoader = lazy { get<AddonLoader>() }
                val samplerManager = PelroFenManager.initSampler(context)

                // Preloading happens at most once per sampler manager, because markPreloaded after
                // the loop makes later calls skip it. If openSampleFd or preloadAsset throws,
                // markPreloaded is never reached and the error is logged instead.
                if (!samplerManager.isPreloaded()) {
                    // The range spans PianoSettings.lowestNote to highestNote, and each note is
                    // preloaded under its MIDI number.
                    val range = NoteRangeBuilder.buildRange(PianoSettings.lowestNote, PianoSettings.highestNote)
                    // 1001 is the index of the piano addon.
                    val addon = addonLoader.value.addons.first { it.addonIndex == 1001 }
                    range.forEach { note ->
                        val fd = addon.openSampleFd(note.midiNumber)
                        samplerManager.preloadAsset(note.midiNumber, fd)
                    }
                    samplerManager.markPreloaded()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Reporter.logThrowable(e)
            }
        }

        /**
         * Load the song catalog.
         */
        private fun showSongDialog() {
            // Runs as a child of the setup job on IO, so the main activity opens only after the
            // catalog load returns.
            lazy { get<SongCatalog>() }.value.loadCatalog()
        }
    }
}
