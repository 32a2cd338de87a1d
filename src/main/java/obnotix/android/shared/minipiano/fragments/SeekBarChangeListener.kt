/*
 * Turns every tempo bar change into a bpm update on the activity, and asks the activity whether to
 * log it.
 */
package obnotix.android.shared.minipiano.fragments

import android.widget.SeekBar
import obnotix.android.shared.diagnostics.analytics.EventLog

/**
 * The metronome's tempo bar: progress 0..190 is 10..200 bpm. Every change, moved by hand or set
 * from a tapped tempo, reaches the metronome; only changes by hand are logged as events.
 */
class SeekBarChangeListener(private val activity: PianoFragmentActivity) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // The fixed offset turns progress into bpm; for example, progress 110 gives 120 bpm.
        activity.updateBpm(progress + 10)
        // Logging depends on the activity's handleSeekChanges flag, not on fromUser, so the
        // activity must clear that flag while it sets the tempo itself.
        if (activity.handleSeekChanges) {
            EventLog.logEvent()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
