/*
 * Turns the view model's preset and adjustment LiveData into Compose state (null until each has a
 * value) and passes both to the themed scaffold, which recomposes when either emits.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState

/** 设置页面主内容 */
@Composable
internal fun SettingsContent(
    viewModel: Lazy<MidiSettingsViewModel>,
    activity: MidiAdjustmentSettingsActivity
) {
    val presetState = viewModel.value.presetState().observeAsState()
    val adjustmentState = viewModel.value.adjustmentState().observeAsState()

    SettingsTheme {
        SettingsScaffoldBody(activity, presetState, adjustmentState, viewModel)
    }
}
