package obnotix.android.shared.minipiano.fragments.redesign2018.settings.pianotype

import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity.PianoMode

/** One entry of the piano type picker: the stored id, the mode it opens and its title. */
data class PianoTypeOption(val id: String, val mode: PianoMode, val title: String)
