/*
 * Sets up the application process: it records the app object as soon as it is constructed, starts
 * Koin and registers a Glide loader in onCreate, and, in a one-time companion initialize, builds
 * the MIDI transports into a DeviceManager and configures the Amplify feedback prompt. initialize
 * resolves its dependencies through Koin, so Koin must already be started when it runs. It also
 * registers a process lifecycle observer. That observer turns foreground and background moves into
 * calls on the sampler, the shared PianoSettings.deviceManager, the session timer and the event
 * logger, each launched in its own coroutine on an IO scope.
 */
package obnotix.android.shared.minipiano

import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import pelrofen.PelroFenManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import obnotix.android.shared.ObnotixApp
import obnotix.android.shared.di.Reporter
import obnotix.android.shared.diagnostics.statsd.DurationTimer
import obnotix.android.shared.diagnostics.statsd.EventLogger
import obnotix.android.shared.minipiano.helper.review.ReviewManager
import obnotix.android.shared.minipiano.midi.devices.DeviceManager
import obnotix.android.shared.minipiano.manager.AndroidMidiDeviceProvider
import obnotix.android.shared.minipiano.manager.UsbMidiManager
import obnotix.android.shared.minipiano.ratings.AmplifyFeedbackSettings
import obnotix.android.shared.minipiano.di.AppInitializer
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity.PianoMode
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.glide.ThumbnailLoader

open class MiniPianoApp : ObnotixApp() {
    companion object Bootstrapper : KoinComponent {
        /**
         * Assigned from the instance init block, so it is readable once the app object exists;
         * reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MiniPianoApp
            private set
        private var initialized = false

        fun setInstance(app: MiniPianoApp) {
            MiniPianoApp.instance = app
        }

        @Synchronized
        fun initialize(application: Application) {
            // Together with @Synchronized, the flag makes every call after the first return
            // immediately, even when two threads call at once.
            if (initialized) return
            initialized = true

            androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode()

            // The Android MIDI provider, when added, comes before the USB manager, and
            // DeviceManager receives both in that order.
            val deviceManagers = mutableListOf<obnotix.android.shared.minipiano.manager.MidiTransport>()

            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
                // the Android MIDI API needs API level 23 and the midi feature
                if (application.packageManager.hasSystemFeature(PackageManager.FEATURE_MIDI)){
                    deviceManagers.add(AndroidMidiDeviceProvider(application))
                }
            }

            // The USB manager is added on every API level, so the list is never empty.
            deviceManagers.add(UsbMidiManager(application))

            // The lifecycle observer below reads this shared field rather than a local, so it sees
            // whatever manager is stored here.
            PianoSettings.deviceManager = DeviceManager(application, deviceManagers)

            // Any Throwable from injection or Amplify setup is printed and reported, and
            // initialize goes on to the stats and lifecycle setup.
            try {
                // The delegate is lazy and resolves on its first use on the next line, which fails
                // if Koin has not been started.
                val amplifySettings by inject<AmplifyFeedbackSettings>()
                val amplify = com.github.stkent.amplify.tracking.Amplify.initSharedInstance(application)
                    .setPositiveFeedbackCollectors(*amplifySettings.positiveFeedbackCollectors.toTypedArray())
                    .setCriticalFeedbackCollectors(*amplifySettings.negativeFeedbackCollectors.toTypedArray())
                    .applyAllDefaultRules()
                    .addTotalEventCountRule(com.github.stkent.amplify.tracking.PromptInteractionEvent.USER_GAVE_POSITIVE_FEEDBACK, com.github.stkent.amplify.tracking.rules.MaximumCountRule(1))
                    .addLastEventVersionNameRule(com.github.stkent.amplify.tracking.PromptInteractionEvent.USER_GAVE_CRITICAL_FEEDBACK, com.github.stkent.amplify.tracking.rules.VersionNameChangedRule(application))
                    .addLastEventVersionNameRule(com.github.stkent.amplify.tracking.PromptInteractionEvent.USER_DECLINED_CRITICAL_FEEDBACK, com.github.stkent.amplify.tracking.rules.VersionNameChangedRule(application))
                    .addLastEventVersionNameRule(com.github.stkent.amplify.tracking.PromptInteractionEvent.USER_DECLINED_POSITIVE_FEEDBACK, com.github.stkent.amplify.tracking.rules.VersionNameChangedRule(application))

                amplifySettings.environmentalRules.forEach { amplify.addEnvironmentBasedRule(it) }

                val reviewManager by inject<ReviewManager>()

                // The same cooldown day count applies to both the install time and the last update
                // time.
                amplify
                    .setInstallTimeCooldownDays(reviewManager.reviewCooldownDays)
                    .setLastUpdateTimeCooldownDays(reviewManager.reviewCooldownDays)

            } catch (t: Throwable) {
                t.printStackTrace()
                Reporter.logThrowable(t)
            }

            val sessionController by inject<DurationTimer>()
            val eventLogger by inject<EventLogger>()

            // SupervisorJob keeps one failed launch from cancelling the scope or its sibling
            // tasks.
            val statsScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

            val lifecycleObserver = object : DefaultLifecycleObserver {
                @Synchronized
                override fun onStart(lifecycleOwner: LifecycleOwner) {
                    // Each action is its own coroutine, so the actions have no set order among
                    // themselves; @Synchronized only covers launching them.
                    statsScope.launch { PelroFenManager.resumeSampler() }
                    statsScope.launch {
                        if(PianoSettings.deviceManager != null){
                            PianoSettings.deviceManager!!.setMode(DeviceManager.AppVisibility.Foreground)
                            // Starting only when the manager is not running keeps repeated
                            // foreground events from restarting devices that are still active.
                            if (!PianoSettings.deviceManager!!.isRunning()){
                                PianoSettings.deviceManager!!.startAll()
                            }
                        }
                    }
                    statsScope.launch { sessionController.start() }
                    // The event logger is stopped on foreground and started on background, the
                    // reverse of the session timer.
                    statsScope.launch { eventLogger.stop() }
                }

                @Synchronized
                override fun onStop(owner: LifecycleOwner) {
                    statsScope.launch {
                        // A null deviceManager counts as not kept active, so the sampler pauses.
                        if (PianoSettings.deviceManager == null || !PianoSettings.deviceManager!!.isConnectedAndKeepActive  ) {
                            PelroFenManager.pauseSampler()
                        }
                    }
                    statsScope.launch {
                        if(PianoSettings.deviceManager != null){
                            // With a connected keep-active device, the transports stay up in
                            // Background mode. Otherwise they are all stopped.
                            if (!PianoSettings.deviceManager!!.isConnectedAndKeepActive){
                                PianoSettings.deviceManager!!.stopAll()
                            }
                            else{
                                PianoSettings.deviceManager!!.setMode(DeviceManager.AppVisibility.Background)
                            }
                        }
                    }
                    statsScope.launch { sessionController.stop() }
                    statsScope.launch { eventLogger.start() }
                }
            }

            // addObserver is run on the main thread, so initialize may be called from any thread.
            // A newly added observer also gets onStart if the process is already started.
            CoroutineScope(Dispatchers.Main).launch {
                ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
            }
        }
    }

    init {
        // The init block runs before onCreate, so instance is set before Koin starts.
        Bootstrapper.setInstance(this)
    }

    override fun onCreate() {
        super.onCreate()

        // Koin is started here, and initialize injects through it.
        AppInitializer.KoinStarter.start(this)

        // The piano type picker loads each PianoMode's preview through Glide.
        Glide.get(this).registry.append(PianoMode::class.java, Bitmap::class.java, object : ModelLoaderFactory<PianoMode, Bitmap> {
            @Suppress("UNCHECKED_CAST")
            override fun build(multiFactory: MultiModelLoaderFactory) = ThumbnailLoader() as ModelLoader<PianoMode, Bitmap>
            override fun teardown() {}
        })
    }

}
