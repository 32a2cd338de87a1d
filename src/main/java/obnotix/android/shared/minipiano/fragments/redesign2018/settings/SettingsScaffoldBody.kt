/*
 * Lays out the settings screen: a Scaffold with the activity's top bar, and the adjustment list as
 * body, given the Scaffold's inner padding so rows start below the bar.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings

import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.MidiSettingsViewModel.AdjustmentState
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.MidiSettingsViewModel.PresetState

/**
 * ================= 设置页面 UI =================
 */
@Composable
internal fun SettingsScaffoldBody(
    activity: MidiAdjustmentSettingsActivity,
    presetState: State<PresetState?>,
    adjustmentState: State<AdjustmentState?>,
    viewModel: Lazy<MidiSettingsViewModel>
) {
    // The add button sits inside the list's own Box, so Scaffold gets only a topBar.
    Scaffold(
        topBar = { SettingsTopBar(activity) }
    ) { padding ->
        SettingsListContent(
            presetState = presetState,
            adjustmentState = adjustmentState,
            activity = activity,
            viewModel = viewModel,
            padding = padding
        )
    }
}
