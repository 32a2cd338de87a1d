/*
 * Hosts the piano screen: reads the stored keyboard type, shows the matching keyboard fragment,
 * and wires the octave, keyboard-mode, metronome, tap-tempo, recording and playback controls
 * around it. Note, sustain and release callbacks from the keyboard go to the active recorder, and
 * a playing recording drives the same keyboard view and sound through a MIDI note sink. The shared
 * fields pianoFragment, recorder, midiPlayer, isRecording and isPlaying decide what happens on
 * each control, and updateRecordingViews turns the two flags into button visibility.
 * switchFragment uses fragmentController, scrimHelper and viewModel, so onCreate must create them
 * before the first switch. The pause and resume handlers stop and restore recording, playback and
 * the metronome.
 */
package obnotix.android.shared.minipiano.fragments

import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Checkable
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent

import java.util.HashMap
import java.util.Locale

import kotlin.math.abs

import audio.sampler.engine.core.api.SamplerListener
import midi.engine.android.lib.core.events.MidiEventListener
import app.player.MidiPlaybackController
import app.player.MidiPlayer
import midi.engine.android.lib.core.recording.ExportTarget

import obnotix.android.shared.diagnostics.analytics.EventLog
import obnotix.android.shared.diagnostics.analytics.SessionLog
import obnotix.android.shared.diagnostics.statsd.AnalyticsTracker
import obnotix.android.shared.minipiano.MiniPianoActivity
import obnotix.android.shared.minipiano.R
import obnotix.android.shared.minipiano.fragments.dualplayer.AutoscrollPianoFragment
import obnotix.android.shared.minipiano.fragments.dualplayer.BaseFragment
import obnotix.android.shared.minipiano.fragments.dualplayer.DualPianoFragment
import obnotix.android.shared.minipiano.fragments.dualplayer.DualPlayerForwarder
import obnotix.android.shared.minipiano.fragments.dualplayer.DualPlayerFragment
import obnotix.android.shared.minipiano.fragments.dualplayer.ScrollbarPianoFragment
import obnotix.android.shared.minipiano.fragments.dualplayer.SingleOctaveKeyboardFragment
import obnotix.android.shared.minipiano.fragments.redesign2018.dialogs.FileNameDialog
import obnotix.android.shared.minipiano.fragments.redesign2018.dialogs.ItemPopup
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.PianoSettingsActivity
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.RecordingsActivity
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.SettingsTabsFragment
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.SortOrder
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.adapters.SongSorter
import obnotix.android.shared.minipiano.helper.BluetoothAudioMonitor
import obnotix.android.shared.minipiano.helper.ProgressListener
import obnotix.android.shared.minipiano.helper.ScrimHelper
import obnotix.android.shared.minipiano.helper.TapTempoListener
import obnotix.android.shared.minipiano.helper.TempoLabels
import obnotix.android.shared.minipiano.helper.TourHelper
import obnotix.android.shared.minipiano.helper.UiHelper
import obnotix.android.shared.minipiano.helper.files.FolderPermissionActivity
import obnotix.android.shared.minipiano.helper.files.FolderPermissionHelper
import obnotix.android.shared.minipiano.helper.recording.RecordingManager
import obnotix.android.shared.minipiano.options.OptionMenu
import obnotix.android.shared.minipiano.navigation.PianoNavigator
import obnotix.android.shared.minipiano.preferences.PianoPreferences
import obnotix.android.shared.minipiano.songs.SongPlayerFragment
import obnotix.android.shared.minipiano.songs.dialog.SongCatalog
import obnotix.android.shared.minipiano.visualisation.CheckableImageView
import obnotix.android.shared.saf.DocumentFile
import pelrofen.PelroFenManager

open class PianoFragmentActivity : MiniPianoActivity(), KeyboardHost {
    private lateinit var viewModel: PianoModeViewModel
    /**
     * Current keyboard; in two-player mode this is the DualPlayerForwarder that wraps both player
     * fragments, not a fragment itself.
     */
    var pianoFragment: PianoDisplay? = null
    protected lateinit var soundEngine: PianoNavigator
    private var transposeView: TextView? = null
    private var tuningView: TextView? = null
    /**
     * Cleared while the BPM seek bar is moved from code, so the seek bar listener can tell user
     * drags from programmatic updates.
     */
    var handleSeekChanges = true
    private var tapTempoListener: TapTempoListener? = null
    private lateinit var fileStorage: FolderPermissionHelper
    private var isRecording = false
    private var isPlaying = false
    private var midiPlayer: MidiPlaybackController? = null
    /**
     * Non-null only while a recording is running; the note callbacks below write into it, and
     * stopRecording saves it and sets it back to null.
     */
    protected var recorder: ExportTarget? = null
    private var pianoMode: PianoMode? = null
    private lateinit var recordingManager: RecordingManager
    private var handler: Handler? = null
    private var metronomeOn = false
    /**
     * Set in onPause when a running metronome is stopped, so onResume can start it again.
     */
    private var resumeMetronome = false
    /**
     * Whether the screen was at least 1020 dp wide when created; onConfigurationChanged compares
     * against it to decide on recreate().
     */
    private var wideScreen = false
    /**
     * Kept so the same listener instance can be removed in onDestroy; null means none is
     * registered.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private lateinit var fragmentController: MiniPianoFragment
    private var bluetoothMonitor: BluetoothAudioMonitor? = null

    private lateinit var scrimHelper: ScrimHelper

    enum class PianoMode {
        SingleOctave,
        MultiScrollbarPiano,
        MultiScrollbarPianoTop,
        MultiAutoScroll,
        Dual,
        Dual2Players,
        Songs,
        FakeScroll,
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Keyboards are rebuilt from the preferences below, so none is restored from the saved state.
        super.onCreate(null)

        // Created before switchFragment, which calls loadInstruments on it.
        this.fragmentController = MiniPianoFragment(this)
        fragmentController.sendAnalytics()
        this.recordingManager = RecordingManager(this)
        // Must exist before switchFragment, because switchFragment calls setupControls, which
        // observes this view model.
        viewModel = ViewModelProvider(this).get(PianoModeViewModel::class.java)

        volumeControlStream = AudioManager.STREAM_MUSIC
        soundEngine = KoinJavaComponent.get<PianoNavigator>(PianoNavigator::class.java)

        setContentView(R.layout.activity_piano_fragment)

        scrimHelper = ScrimHelper(findViewById<View>(R.id.scrim))

        // adding = false makes this first switch log the keyboard-type event.
        switchFragment(adding = false)

        handler = Handler()
        setupOctaveButtons()
        setupControls()
        updateRecordingViews()

        fileStorage = FolderPermissionHelper(this)

        transposeView = findViewById<TextView>(R.id.transpose_indicator)
        tuningView = findViewById<TextView>(R.id.tuning_indicator)
        val bpmSeekBar = findViewById<AppCompatSeekBar>(R.id.bpm_seekbar)
        // Progress 0..190 is shifted by 10 everywhere it is read or written, giving a tempo range
        // of 10..200 BPM; e.g. progress 110 means 120 BPM.
        bpmSeekBar.setMax(190)
        bpmSeekBar.setOnSeekBarChangeListener(SeekBarChangeListener(this))

        val leftNumberText = findViewById<TextView>(R.id.bpm_label_min)
        val middleNumberText = findViewById<TextView>(R.id.bpm_label_mid)
        val rightNumberText = findViewById<TextView>(R.id.bpm_label_max)

        leftNumberText.text = String.format(Locale.getDefault(), "%d", 0)
        middleNumberText.text = String.format(Locale.getDefault(), "%d", 100)
        rightNumberText.text = String.format(Locale.getDefault(), "%d", 200)

        // Tap tempo reports a BPM value; it is turned into seek bar progress by subtracting 10,
        // e.g. 96 BPM becomes progress 86.
        val tempoCallback = object : ProgressListener {
            override fun onProgress(current: Int) {
                // Suppress seek handling while the progress is set from code
                handleSeekChanges = false
                bpmSeekBar.progress = current - 10
                handleSeekChanges = true
            }
        }

        tapTempoListener = TapTempoListener(tempoCallback)

        findViewById<View>(R.id.tap_tempo_button).setOnClickListener(tapTempoListener)

        // Same 1020 dp threshold as onConfigurationChanged; both must agree or the activity would
        // recreate on every change or never.
        wideScreen = resources.configuration.screenWidthDp >= 1020

        // Copied to a local so the coroutine captures the controller itself; launch on the main
        // dispatcher queues initialize rather than running it inside onCreate.
        val controller = this.fragmentController
        CoroutineScope(Dispatchers.Main).launch {
            controller.initialize()
        }

        registerLayoutListener()

        KoinJavaComponent.get<SongCatalog>(SongCatalog::class.java).loadCatalog()
    }

    /**
     * Replaces the keyboard fragment with the one for the stored keyboard type, then refreshes the
     * controls for that mode; adding is true for switches after onCreate and skips the
     * keyboard-type log event.
     */
    private fun switchFragment(adding: Boolean) {
        pianoMode = readPianoMode()
        val newFragmentInstance: BaseFragment
        var dualForwarder: DualPlayerForwarder? = null

        var dualOne: DualPlayerFragment? = null
        var dualTwo: DualPlayerFragment? = null

        // Modes without their own branch, including a null mode, fall back to the scrollbar
        // keyboard with the scrollbar below it.
        when (pianoMode) {
            PianoMode.SingleOctave -> {
                newFragmentInstance = SingleOctaveKeyboardFragment()
            }

            PianoMode.MultiAutoScroll -> {
                newFragmentInstance = AutoscrollPianoFragment()
            }

            PianoMode.Songs -> {
                newFragmentInstance = SongPlayerFragment()
            }

            PianoMode.Dual -> {
                newFragmentInstance = DualPianoFragment()
            }

            // Two-player mode builds two fragments: the second goes into the main container and
            // the first into the side container, and a forwarder wraps both so the rest of the
            // activity treats them as one keyboard.
            PianoMode.Dual2Players -> {
                dualOne =  DualPlayerFragment.newInstance(true)
                dualTwo =  DualPlayerFragment.newInstance(false)

                newFragmentInstance = dualTwo!!
                dualForwarder = DualPlayerForwarder(dualOne, dualTwo)
            }

            PianoMode.MultiScrollbarPianoTop -> {
                newFragmentInstance = ScrollbarPianoFragment.newInstance(true)
            }

            else -> {
                newFragmentInstance = ScrollbarPianoFragment.newInstance(false)
            }
        }

        val fragManager = supportFragmentManager
        val transaction = fragManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit)
        // Replace when a keyboard is already shown, add on the first switch; this decides whether
        // the enter/exit animations swap two fragments.
        if (pianoFragment != null) {
            transaction.replace(R.id.piano_container, newFragmentInstance)
        } else {
            transaction.add(R.id.piano_container, newFragmentInstance)
        }

        // replace only clears the main container, so the first player of an earlier two-player
        // layout, which sits in the side container, has to be removed explicitly.
        if (pianoFragment is DualPlayerForwarder) {
            val previousForwarder = pianoFragment as DualPlayerForwarder
            transaction.remove(previousForwarder.leftPlayer as Fragment)
        }

        val dualPanel = findViewById<ViewGroup>(R.id.second_player_container)
        if (dualOne != null) {
            dualPanel.visibility = View.VISIBLE
            transaction.add(R.id.second_player_container, dualOne)
        } else {
            dualPanel.visibility = View.GONE
        }

        // If commit throws, the method returns before pianoFragment is updated, so the old
        // keyboard reference and controls stay as they were.
        try {
            transaction.commit()
        } catch (exception: Exception) {
            exception.printStackTrace()
            return
        }

        this.pianoFragment = if (dualForwarder != null) {
            dualForwarder
        } else {
            newFragmentInstance
        }

        val toolbar = findViewById<View>(R.id.toolbar)
        // Posted so it runs after the pending layout pass; the overlay is then shifted down by the
        // keyboard's scroll offset in pixels.
        toolbar.post {
            val scrollOffset = pianoFragment!!.getScrollOffset(this)
            findViewById<View>(R.id.controls_overlay).translationY = scrollOffset.toFloat()
        }

        fragmentController.loadInstruments(pianoFragment!!)

        if (!adding) {
            EventLog.logEvent()
        }

        // The label-type analytics event is sent only when white-key or black-key labels are
        // enabled.
        if (KoinJavaComponent.get<PianoPreferences>(PianoPreferences::class.java).isShowLabels()
            || KoinJavaComponent.get<PianoPreferences>(PianoPreferences::class.java).isShowBlackKeyLabels()
        ) {
            KoinJavaComponent.get<AnalyticsTracker>(AnalyticsTracker::class.java).sendEvent(
                "Piano", "LabelType",
                KoinJavaComponent.get<PianoPreferences>(PianoPreferences::class.java).labelType.name
            )
        }

        // Re-run for the new mode: octave buttons hide in single-octave mode, the tools panel
        // hides for songs, and the mode controls are rebound.
        setupOctaveButtons()
        updateSongsTab()
        setupControls()
    }

    open fun showTour(view: View?) {
        TourHelper(this).showTourIfNeeded(true)
    }

    /**
     * Keyboard note presses are forwarded only while a recording runs; with no recorder they are
     * ignored here.
     */
    final override fun onNoteEvent(slot: Int, note: Int, velocity: Float, pressed: Boolean) {
        recorder?.let { r ->
            r.recordNoteOn(slot, note, velocity, pressed)
            return
        }
    }

    final override fun onSustainChanged(on: Boolean) {
        recorder?.let { r ->
            r.recordSustain(on)
            return
        }
    }

    final override fun onNoteReleased(slot: Int, note: Int) {
        recorder?.let { r ->
            r.recordNoteOff(slot, note)
            return
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Synchronized together with unregisterLayoutListener, and the null check keeps one listener
     * registered at most.
     */
    @Synchronized
    private fun registerLayoutListener() {
        if (layoutListener == null) {
            // On every global layout pass the window is put back into the non-immersive state,
            // which also covers layout changes caused by dialogs or popups.
            layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (window != null) {
                        UiHelper.setImmersive(window, false)
                    }
                }
            }

            window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        }
    }

    @Synchronized
    private fun unregisterLayoutListener() {
        if (layoutListener != null) {
            window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
            layoutListener = null
        }
    }

    override fun onPause() {
        super.onPause()

        // The Bluetooth audio monitor runs only while the activity is in the foreground; onResume
        // starts a new one.
        if (bluetoothMonitor != null) {
            bluetoothMonitor!!.stopMonitoring()
            bluetoothMonitor = null
        }

        // Leaving the screen ends a running recording, which saves it and may open the rename
        // dialog, and stops playback.
        stopRecording(null)
        stopPlayback(null)
        if (pianoFragment != null) {
            pianoFragment!!.pause()
        }
        // resume = true stops the metronome without touching the settings panel's visibility, and
        // the flag remembers to restart it.
        if (metronomeOn) {
            setMetronome(false, true)
            resumeMetronome = true
        }
    }

    override fun onResume() {
        super.onResume()

        PelroFenManager.resumeSampler()

        if (window != null) {
            UiHelper.setImmersive(window, false)
            // setFlags with the keep-screen-on mask sets or clears only that one flag, following
            // the keep-screen-on preference.
            window.setFlags(if (getPreferences().isKeepScreenOn()) WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON else 0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        if (pianoFragment != null) {
            pianoFragment!!.resume()
        }

        // Shows the transpose amount as its absolute value with one arrow character for negative
        // values and another for positive; e.g. -3 shows the first arrow followed by 3, and 0
        // hides the indicator.
        if (getPreferences().getTranspose() != 0) {
            var result = String.format("%d", abs(getPreferences().getTranspose()))

            result = if (getPreferences().getTranspose() < 0) {
                "\u2193" + result
            } else {
                "\u2191" + result
            }

            transposeView!!.text = result
            transposeView!!.visibility = View.VISIBLE
        } else {
            transposeView!!.visibility = View.GONE
        }

        val tuning = getPreferences().getConcertPitch()
        // The tuning indicator appears only when the concert pitch differs from 440, e.g. 442
        // shows "442".
        if (tuning != 440) {
            tuningView!!.text = tuning.toString()
            tuningView!!.visibility = View.VISIBLE
        } else {
            tuningView!!.visibility = View.GONE
        }

        // The metronome is not restarted while the song player is the current keyboard;
        // resumeMetronome then stays set for a later resume.
        if (resumeMetronome && pianoFragment !is SongPlayerFragment) {
            setMetronome(true, true)
            resumeMetronome = false
        }

        // Refresh the Bluetooth monitor
        if (bluetoothMonitor != null) {
            bluetoothMonitor!!.stopMonitoring()
            bluetoothMonitor = null
        }

        bluetoothMonitor = BluetoothAudioMonitor(this)
        bluetoothMonitor!!.launchMonitor()
    }

    override fun onRestart() {
        super.onRestart()

        // pianoMode is set by the first switchFragment, so this logs a resume only after the
        // screen has been set up.
        if (pianoMode != null) {
            SessionLog.logResume()
        }
    }

    override fun onDestroy() {
        if (bluetoothMonitor != null) {
            bluetoothMonitor!!.stopMonitoring()
            bluetoothMonitor = null
        }

        unregisterLayoutListener()

        super.onDestroy()

        // The sampler is released on a background thread only when the activity is really
        // finishing, not on recreation after a configuration change.
        if (isFinishing) {
            val releaseSampler = object : Runnable {
                override fun run() {
                    PelroFenManager.releaseSampler()
                }
            }

            val thread = Thread(releaseSampler)
            thread.start()
        }
    }

    /**
     * Each pair of start/stop buttons shows exactly one button depending on its flag; the null
     * checks let layouts without these buttons pass.
     */
    private fun updateRecordingViews() {
        val startPlayButton = findViewById<View>(R.id.play_button)
        val stopPlayButton = findViewById<View>(R.id.stop_playback_button)
        if (startPlayButton != null) {
            startPlayButton.visibility = if (isPlaying) View.GONE else View.VISIBLE
        }
        if (stopPlayButton != null) {
            stopPlayButton.visibility = if (isPlaying) View.VISIBLE else View.GONE
        }

        val startRecordButton = findViewById<View>(R.id.record_button)
        val stopRecordButton = findViewById<View>(R.id.stop_recording_button)
        if (startRecordButton != null) {
            startRecordButton.visibility = if (isRecording) View.GONE else View.VISIBLE
        }
        if (stopRecordButton != null) {
            stopRecordButton.visibility = if (isRecording) View.VISIBLE else View.GONE
        }
    }

    override fun onBackPressed() {
        if (isFinishing) {
            return
        }
        // Exceptions thrown while the back press is handled are printed and dropped, keeping the
        // activity open.
        try {
            super.onBackPressed()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    open fun exitApp(view: View?) {
        finish()
        SessionLog.logExit()
    }

    /**
     * Request code 22 makes onActivityResult reload instruments, rebuild the keyboard and prompt
     * for a rating when settings close.
     */
    open fun showPianoSettings(view: View?) {
        startActivityForResult(
            Intent(this, PianoSettingsActivity::class.java),
            22
        )
    }

    open fun onPowerButtonClick(view: View?) {
        finish()
        SessionLog.logExit()
    }

    open fun showTransposeSettings(view: View?) {
        // Selects the Keys tab before opening settings, so the settings screen opens on that tab.
        SettingsTabsFragment.saveSelectedTab(this, SettingsTabsFragment.SettingsTab.Keys)
        showPianoSettings(view)
    }

    open fun showTuningSettings(view: View?) {
        SettingsTabsFragment.saveSelectedTab(this, SettingsTabsFragment.SettingsTab.Keys)
        showPianoSettings(view)
    }

    /**
     * Asks for folder access first; recording starts only in the granted callback and only if
     * recording storage is available.
     */
    open fun startRecording(view: View?) {
        fileStorage.requestFolderAccess(object :
            FolderPermissionActivity.ResultCallback {
            override fun onFolderGranted() {
                if (window != null) {
                    UiHelper.setImmersive(window, false)
                }

                if (!recordingManager.isStorageAvailable) {
                    UiHelper.showToast(
                        this@PianoFragmentActivity,
                        getString(R.string.storage_not_available)
                    )
                    return
                }

                // stopPlayback below ends any running playback and clears isPlaying before the
                // recording flag is raised.
                isPlaying = true

                // Stop current playback
                stopPlayback(null)

                isRecording = true
                updateRecordingViews()

                // The recorder takes the primary and secondary instruments from preferences; from
                // here on the note callbacks above feed it.
                recorder =
                    ExportTarget(
                        this@PianoFragmentActivity,
                        getPreferences().getPrimaryInstrument(),
                        getPreferences().getSecondaryInstrument()
                    )
                recorder?.start()

                EventLog.logEvent()
                EventLog.logRecordingStart()

                UiHelper.showToast(
                    this@PianoFragmentActivity,
                    getString(R.string.recording_started)
                )
            }

            override fun onFolderDenied() {
                if (window != null) {
                    UiHelper.setImmersive(window, false)
                }

                UiHelper.showToast(
                    this@PianoFragmentActivity,
                    getString(R.string.storage_not_available)
                )
            }
        })
    }

    /**
     * Ends a recording, saves it if it has content, and offers a rename dialog; with no recorder
     * it only resets the flag and buttons.
     */
    open fun stopRecording(view: View?) {
        isRecording = false
        updateRecordingViews()

        // Local copy so the nullable field can be used without re-reading it between steps.
        val recorder = recorder
        if (recorder != null) {
            recorder.stop()

            // An empty recording is dropped without saving or showing a message.
            if (!recorder.hasRecording()) {
                this.recorder = null
                return
            }

            val name: String? = recordingManager.saveRecording(recorder)
            val recording = RecordingManager.getRecordingFile()
            // Both a saved name and the recording file are needed; if either is missing the user
            // sees a save-failed message.
            if (name == null || recording == null) {
                UiHelper.showToast(
                    applicationContext,
                    applicationContext.getString(R.string.recording_save_failed)
                )
            } else {
                // Show rename dialog
                val fm = FileNameDialog()

                // Pass the saved file name
                val args = Bundle()
                // The dialog reads the saved name from its "filename" argument.
                args.putString("filename", name)
                fm.setArguments(args)

                // Show dialog
                val fragManager = supportFragmentManager
                val transaction = fragManager.beginTransaction()
                transaction.add(fm, "dialog")
                transaction.commit()
            }

            // Cleared after saving so later note events are no longer recorded.
            this.recorder = null
        }
    }

    /**
     * Plays a saved recording through the MIDI player and mirrors its notes on the current
     * keyboard view.
     */
    private fun playRecording(doc: DocumentFile) {
        EventLog.logEvent()

        try {
            val fastMixer = getPreferences().isFastMixer()
            val backend = MidiPlayer.Backend.LibMidi
            midiPlayer = MidiPlayer(this, backend, doc, fastMixer)

            // Captured once, so notes keep going to this keyboard view even if the fragment is
            // switched during playback.
            val pianoControl = pianoFragment!!.pianoView

            midiPlayer!!.setNoteSink(object : MidiEventListener {
                override fun onStateChanged(isPlaying: Boolean) {
                }

                override fun onReleaseAll() {
                    pianoControl.releaseAllKeys()
                    pianoControl.postInvalidate()
                }

                override fun onNoteOn(
                    slot: Int,
                    note: Int,
                    velocity: Float,
                    hold: Boolean
                ) {
                    // The current transposition is subtracted before the key lookup and sound,
                    // e.g. with transpose 2 a note 62 presses and plays note 60.
                    val transposed = note - getPreferences().getTranspose()
                    val key = pianoControl.getKeyAt(slot, transposed)
                    pianoControl.setKeyState(slot, key, true)
                    pianoControl.postInvalidate()
                    pianoFragment!!.playNote(slot, transposed, true)
                }

                override fun onNoteOff(slot: Int, note: Int) {
                    val transposed = note - getPreferences().getTranspose()
                    val key = pianoControl.getKeyAt(slot, transposed)
                    pianoControl.setKeyState(slot, key, false)
                    pianoControl.postInvalidate()
                    pianoFragment!!.playNote(slot, transposed, false)
                }

                override fun onMessage(message: SamplerListener) {
                }

                override fun onSustain(isOn: Boolean) {
                    pianoControl.setSustain(isOn)
                }

                override fun onStart() {
                }

                override fun onStop() {
                }
            })

            midiPlayer!!.setOnCompletionListener(object :
                MediaPlayer.OnCompletionListener {
                // Completion may arrive off the main thread, so the state and views are updated
                // inside runOnUiThread; reloading the instruments restores the keyboard after
                // playback.
                override fun onCompletion(mp: MediaPlayer?) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            isPlaying = false
                            midiPlayer = null
                            updateRecordingViews()
                            refreshFragment()
                        }
                    })
                }
            })

            // isPlaying is set only after start succeeds; if anything above throws, the exception
            // is printed and the buttons stay unchanged.
            midiPlayer!!.start()
            isPlaying = true
            updateRecordingViews()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Lists saved recordings in a popup under the anchor view and plays the chosen one; an active
     * recording is stopped and saved first.
     */
    open fun playback(anchorView: View?) {
        if (recorder != null) {
            stopRecording(null)
        }

        fileStorage.requestFolderAccess(object :
            FolderPermissionActivity.ResultCallback {
            override fun onFolderGranted() {
                var index = 0
                if (window != null) {
                    UiHelper.setImmersive(window, false)
                }

                try {
                    val files = recordingManager.listRecordings()
                    // With no recordings the method returns without any popup or message.
                    if (files.size == 0) {
                        return
                    }

                    // Newest recordings come first in the popup.
                    val sortedFiles =
                        SongSorter.sortSongs(files, SortOrder.Newest, false)
                    // Maps each popup label back to its file; if two files give the same label,
                    // the entry added last is kept.
                    val results = HashMap<String, DocumentFile>()

                    // Build
                    val popup = ItemPopup(
                        this@PianoFragmentActivity,
                        anchorView,
                        object : ItemPopup.OnItemChosenListener {
                            override fun onItemChosen(item: OptionMenu.OptionItem) {
                                // Hide scrim
                                scrimHelper.disableScrim()

                                val result = results[item.label]
                                if (result != null) {
                                    playRecording(result)
                                }
                            }
                        })

                    // Add items
                    for (file in sortedFiles) {
                        // Labels are file names with ".mid" removed, e.g. "Song 1.mid" shows as
                        // "Song 1".
                        val fileName = file.name.replace(".mid", "")
                        popup.menu.addItem(index, fileName)
                        results[fileName] = file
                        index++
                    }

                    // Show scrim
                    scrimHelper.enableScrim { popup.dismiss() }

                    popup.showDropdown()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }

            override fun onFolderDenied() {
                if (window != null) {
                    UiHelper.setImmersive(window, false)
                }

                UiHelper.showToast(
                    this@PianoFragmentActivity,
                    getString(R.string.storage_not_available)
                )
            }
        })
    }

    /**
     * A null view means a call from code rather than a button, and then no event is logged.
     */
    open fun stopPlayback(view: View?) {
        if (midiPlayer != null) {
            midiPlayer!!.stop()
        }
        isPlaying = false
        updateRecordingViews()

        if (view != null) {
            EventLog.logEvent()
        }
    }

    open fun showRecordings(view: View?) {
        startActivity(Intent(this, RecordingsActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes 20, 21 and 22 belong to this activity; 22 reloads instruments, rebuilds
        // the keyboard and prompts for a rating, and any other code goes to the folder-permission
        // helper if it owns it.
        if (requestCode == 20) {
            fragmentController.loadInstruments(pianoFragment!!)
        } else if (requestCode == 21) {
            switchFragment(adding = true)
        } else if (requestCode == 22) {
            fragmentController.loadInstruments(pianoFragment!!)
            switchFragment(adding = true)
            fragmentController.promptForRating()
        } else if (fileStorage.isRequestCode(requestCode)) {
            fileStorage.handleActivityResult(requestCode, resultCode)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun refreshFragment() {
        fragmentController.loadInstruments(pianoFragment!!)
    }

    fun reloadFragment() {
        switchFragment(true)
    }

    /**
     * Binds the keyboard-mode button and its view model observer; it is called after each keyboard
     * switch, and layouts without the button skip it.
     */
    private fun setupControls() {
        val modeButton = findViewById<View>(R.id.keyboard_mode_button)
        if (modeButton == null) {
            return
        }

        // Songs mode hides the mode controls and resets the view model to a mode with both flags
        // false.
        if (pianoMode == PianoMode.Songs) {
            findViewById<View>(R.id.keyboard_mode_container).visibility = View.GONE

            viewModel.updateMode(false, false)

            return
        }

        findViewById<View>(R.id.keyboard_mode_container).visibility = View.VISIBLE

        val modeIcon = findViewById<CheckableImageView>(R.id.keyboard_mode_icon) ?: return

        // Earlier observers are removed first because this runs on every keyboard switch; without
        // it each switch would add another observer.
        viewModel.getMode().removeObservers(this)
        viewModel.getMode().observe(this) {
            val fragment = pianoFragment ?: return@observe

            // Any mode other than single-piano highlights a keyboard and slides the octave
            // controls; dual mode also slides the left and right dual controls out in opposite
            // directions.
            val isLeft = it !is PianoModeViewModel.PianoMode.SinglePianoMode
            modeIcon.isChecked = isLeft
            fragment.setHighlight(isLeft, it.isAnimated())

            val animated = it.isAnimated()
            animateSlide(listOf(findViewById<ViewGroup>(R.id.octave_controls)), isLeft, reverse = false, animated)

            val isDual = it is PianoModeViewModel.PianoMode.DualMode
            val foldsAnimated = it.isAnimated()

            val dualLeft = findViewById<ViewGroup>(R.id.dual_controls_left)
            val dualRight = findViewById<ViewGroup>(R.id.dual_controls_right)
            animateSlide(listOf(dualLeft), isDual, reverse = true, foldsAnimated)
            animateSlide(listOf(dualRight), isDual, reverse = false, foldsAnimated)
        }

        modeButton.setOnClickListener {
            viewModel.togglePerKeyboard()

            if (modeIcon.isChecked) {
                val tips = KoinJavaComponent.get<PianoPreferences>(PianoPreferences::class.java).getTipCount()

                // The tip is shown while the counter is 0, 1 or 2, so at most three times, and
                // each showing adds 1.
                if (tips <= 2) {
                    UiHelper.showToast(this, getString(R.string.keyboard_mode_tip))
                    KoinJavaComponent.get<PianoPreferences>(PianoPreferences::class.java).setTipCount(tips + 1)
                }
            }
        }
        modeButton.setOnLongClickListener {
            // A long press switches the mode and adds 2 to the tip counter, e.g. 0 becomes 2,
            // leaving one more tip.
            viewModel.toggleMode()
            KoinJavaComponent.get<PianoPreferences>(PianoPreferences::class.java)
                .setTipCount(KoinJavaComponent.get<PianoPreferences>(PianoPreferences::class.java).getTipCount() + 2)
            true
        }
    }

    private fun setupOctaveButtons() {
        val leftOctaveButton = findViewById<View>(R.id.octave_down)
        val rightOctaveButton = findViewById<View>(R.id.octave_up)

        // Show or hide octave box
        if (pianoMode == PianoMode.SingleOctave) {
            findViewById<View>(R.id.octave_controls).visibility = View.GONE
            return
        }

        findViewById<View>(R.id.octave_controls).visibility = View.VISIBLE

        leftOctaveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Steps one octave, clamps to the allowed range, then applies it; clamping before
                // applyOctave keeps an out-of-range octave from reaching the keyboard.
                pianoFragment!!.setOctave(pianoFragment!!.getOctave() - 1)
                clampOctave()
                pianoFragment!!.applyOctave()
                EventLog.logEvent()
            }
        })
        rightOctaveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pianoFragment!!.setOctave(pianoFragment!!.getOctave() + 1)
                clampOctave()
                pianoFragment!!.applyOctave()
                EventLog.logEvent()
            }
        })
    }

    /**
     * Keeps the octave between 8 and the keyboard's maximum, e.g. with a maximum of 10, octave 11
     * becomes 10 and 7 becomes 8; any exception is ignored and leaves the octave as it was.
     */
    private fun clampOctave() {
        try {
            val minBound = 8
            val maxBound: Int = pianoFragment!!.getMaxOctave()
            if (pianoFragment!!.getOctave() < minBound) {
                pianoFragment!!.setOctave(minBound)
            }
            if (pianoFragment!!.getOctave() > maxBound) {
                pianoFragment!!.setOctave(maxBound)
            }
        } catch (exception: Exception) {
        }
    }

    /**
     * Sets the flag first so updateBpm below sees the metronome as on and sends the interval to
     * the sampler; resume = true leaves the settings panel hidden.
     */
    private fun setMetronome(playing: Boolean, resume: Boolean) {
        metronomeOn = playing
        if (metronomeOn) {
            if (!resume) {
                findViewById<View>(R.id.metronome_settings).visibility = View.VISIBLE
            }

            val savedBpm = getPreferences().getBpm()
            val bpmSeekBar =
                findViewById<AppCompatSeekBar>(R.id.bpm_seekbar)
            // Restores the saved tempo on the seek bar (BPM minus 10) and applies it.
            bpmSeekBar.progress = savedBpm - 10
            updateBpm(savedBpm)

            tapTempoListener?.reset()
        } else {
            findViewById<View>(R.id.metronome_settings).visibility = View.INVISIBLE

            // Stopping goes through initSampler, which returns the sampler the metronome runs on.
            PelroFenManager.initSampler(this).stopMetronome()
        }

        val metronomeButton = findViewById<View>(R.id.metronome_button) as Checkable
        metronomeButton.isChecked = metronomeOn
    }

    open fun toggleMetronome(view: View?) {
        setMetronome(!metronomeOn, false)
    }

    open fun hideMetronomeSettings(view: View?) {
        findViewById<View>(R.id.metronome_settings).visibility = View.INVISIBLE
    }

    /**
     * Turns a BPM value into the metronome interval in milliseconds, e.g. 120 BPM gives 60000 /
     * 120 = 500 ms; the sampler is updated only while the metronome is on.
     */
    internal fun updateBpm(bpm: Int) {
        val bpmLabel = findViewById<TextView>(R.id.bpm_text)
        val tempoSpeedText = findViewById<TextView>(R.id.tempo_name_text)
        val intervalSpeedTimeout = 60000 / bpm

        if (metronomeOn) {
            val sampler = PelroFenManager.initSampler(this)
            sampler.setMetronomeInterval(intervalSpeedTimeout)
        }

        bpmLabel.text = String.format(getString(R.string.bpm_format), bpm)

        tempoSpeedText.text = KoinJavaComponent.get<TempoLabels>(TempoLabels::class.java).getLabel(bpm)
        // The tempo is saved on every update, so setMetronome can restore it later.
        KoinJavaComponent.get<PianoPreferences>(PianoPreferences::class.java).setBpm(bpm)
    }

    /**
     * The piano tools panel is hidden only while the song player is the current keyboard.
     */
    private fun updateSongsTab() {
        if (pianoFragment is SongPlayerFragment) {
            findViewById<View>(R.id.piano_tools).visibility = View.GONE
        } else {
            findViewById<View>(R.id.piano_tools).visibility = View.VISIBLE
        }
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)

        // Recreates only when the width crosses 1020 dp in either direction, e.g. 900 to 1100 dp,
        // so the layout matching that width is inflated.
        val isWide = configuration.screenWidthDp >= 1020
        if (wideScreen != isWide) {
            recreate()
        }
    }

    companion object {
        @JvmStatic
        fun getPreferences(): PianoPreferences {
            return KoinJavaComponent.get<PianoPreferences>(PianoPreferences::class.java)
        }

        /**
         * Maps the stored keyboard type id to a mode; unknown or missing ids give the scrollbar
         * keyboard.
         */
        private fun readPianoMode(): PianoMode {
            when (KoinJavaComponent.get<PianoPreferences>(PianoPreferences::class.java).pianoTypeId) {
                "single" -> {
                    return PianoMode.SingleOctave
                }

                "songs" -> {
                    return PianoMode.Songs
                }

                "auto_multi" -> {
                    return PianoMode.MultiAutoScroll
                }

                "dual" -> {
                    return PianoMode.Dual
                }

                "dual_2_players" -> {
                    return PianoMode.Dual2Players
                }

                "multi_scrollbar_top" -> {
                    return PianoMode.MultiScrollbarPianoTop
                }

                else -> {
                    return PianoMode.MultiScrollbarPiano
                }
            }
        }

        /**
         * Slides each view sideways by its own width to show it, or back to 0 to hide it.
         */
        private fun animateSlide(
            folds: List<ViewGroup?>,
            show: Boolean,
            reverse: Boolean,
            animated: Boolean
        ) {
            for (fold in folds) {
                // Posted so the width is measured; e.g. width 120 with show and reverse gives -120
                // in left-to-right layouts and +120 in right-to-left ones.
                fold!!.post {
                    var offsetX =
                        if (show) fold.width else 0
                    if (reverse) {
                        offsetX = -offsetX
                    }

                    if (ViewCompat.getLayoutDirection(fold) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                        offsetX = -offsetX
                    }

                    fold.animate()
                        .translationX(offsetX.toFloat())
                        .setDuration(if (animated) 500L else 0L)
                        .start()
                }
            }
        }
    }
}
