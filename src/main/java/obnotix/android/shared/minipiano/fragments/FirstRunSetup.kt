/*
 * Runs the first-launch flow of the main piano fragment as one suspending call. It shows setup
 * through PianoSetupHelper, with a completion lambda that reloads the fragment, and then offers
 * the tour.
 */
package obnotix.android.shared.minipiano.fragments

import androidx.appcompat.app.AppCompatActivity
import obnotix.android.shared.minipiano.helper.PianoSetupHelper
import obnotix.android.shared.minipiano.helper.TourHelper

internal class FirstRunSetup(private val fragment: MiniPianoFragment) {
    suspend operator fun invoke() {
        val setupHelper = fragment.getKoin().get<PianoSetupHelper>(PianoSetupHelper::class, null, null)
        // Throws ClassCastException if the activity is not an AppCompatActivity.
        val activity = fragment.getActivity() as AppCompatActivity
        setupHelper.showSetupIfNeeded(activity) {
            // Runs only when setup calls the lambda, asking the hosting activity to reload its
            // fragment so the keyboard picks up the new setup.
            fragment.getActivity().reloadFragment()
        }
        val pianoFragmentActivity = fragment.getActivity()
        // Runs after showSetupIfNeeded returns, whether or not setup was shown.
        TourHelper(pianoFragmentActivity).showTourIfNeeded(false)
    }
}
