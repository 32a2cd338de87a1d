/*
 * Shows a Compose picker of piano layouts and saves the one the user chooses. onCreateView builds
 * a fixed list of seven options. Each option pairs a stored id with a PianoMode and a title made
 * from string resources. The option whose id matches the saved preference is preselected, and the
 * picker is hosted in a ComposeView. Choosing an option updates the on-screen selection, writes
 * its id to PianoPreferences and finishes the host activity. onDestroy clears Glide's memory
 * cache.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import org.koin.android.ext.android.inject
import obnotix.android.shared.di.Reporter
import obnotix.android.shared.minipiano.R
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity.PianoMode
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.pianotype.Container
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.pianotype.PianoTypeOption
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.pianotype.Picker
import obnotix.android.shared.minipiano.preferences.PianoPreferences

/**
 * Piano Type Settings for the piano
 */
class PianoTypeFragment : BaseSettingsFragment() {
    /**
     * Resolved lazily from Koin on first access, which happens in onCreateView.
     */
    private val preferences by inject<PianoPreferences>()
    override val playerName: String get() = "PianoTypeSettings"

    /**
     * Shows the piano type options; selecting one stores it and finishes the activity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The id strings are what gets persisted; changing one means stored preferences no longer
        // match it and fall back to the last option.
        val options = listOf(
            PianoTypeOption(
                id = "multi",
                mode = PianoMode.MultiScrollbarPiano,
                title = getString(R.string.ar)
            ),
            PianoTypeOption(
                id = "multi_scrollbar_top",
                mode = PianoMode.MultiScrollbarPianoTop,
                title = getString(R.string.ar) + " (${getString(R.string.av)})"
            ),
            PianoTypeOption(
                id = "songs",
                mode = PianoMode.Songs,
                title = getString(R.string.bf)
            ),
            PianoTypeOption(
                id = "dual",
                mode = PianoMode.Dual,
                title = getString(R.string.F)
            ),
            PianoTypeOption(
                id = "dual_2_players",
                mode = PianoMode.Dual2Players,
                title = "${getString(R.string.F)} - ${getString(R.string.bE)}"
            ),
            PianoTypeOption(
                id = "auto_multi",
                mode = PianoMode.MultiAutoScroll,
                title = getString(R.string.`as`)
            ),
            PianoTypeOption(
                id = "single",
                mode = PianoMode.SingleOctave,
                title = getString(R.string.be)
            )
        )

        // A missing or unknown saved id selects the last entry, the single-octave option.
        val current = options
            .firstOrNull { it.id == preferences.pianoTypeId }
            ?: options.last()

        val context = requireContext()

        return ComposeView(context).apply {
            // Dispose of the Composition when the view's LifecycleOwner is destroyed
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // remember keeps the selection across recompositions, seeded with the option found
                // above; it is not saved state, so a recreated view starts again from the stored
                // preference.
                val selection = remember { mutableStateOf(current) }
                Container {
                    // The selection is updated and persisted before the activity finishes; when
                    // the fragment has no activity, finish is skipped but the id is still stored.
                    Picker(
                        options = options,
                        selected = selection.value,
                        onSelect = {
                            selection.value = it
                            preferences.pianoTypeId = it.id
                            activity?.finish()
                        }
                    )
                }
            }
        }
    }

    /**
     * The cache is cleared before super.onDestroy. If requireContext throws because the fragment
     * is detached, the catch logs the exception and destruction continues.
     */
    override fun onDestroy() {
        try {
            com.bumptech.glide.Glide.get(requireContext()).clearMemory()
        } catch (e: Exception) {
            Reporter.logThrowable(e)
        }
        super.onDestroy()
    }
}
