/*
 * Draws the settings list: one row per adjustment item of the current preset, on a black full-size
 * box, with an add button pinned bottom-end. Rows and the button call the view model directly, and
 * the list reads only presetState, so it stays empty while that state or its items are null.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.util.UUID
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.MidiSettingsViewModel.Adjustment.AdjustmentItem
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.MidiSettingsViewModel.AdjustmentState
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.MidiSettingsViewModel.PresetState

@Composable
internal fun SettingsListContent(
    presetState: State<PresetState?>,
    adjustmentState: State<AdjustmentState?>,
    activity: MidiAdjustmentSettingsActivity,
    viewModel: Lazy<MidiSettingsViewModel>,
    padding: PaddingValues
) {
    // Box stacks children in order, so the button declared after the list is drawn over it;
    // background comes before padding, so black also fills the Scaffold's inset area.
    Box(
        Modifier.fillMaxSize().background(Color.Black).padding(padding),
        Alignment.TopStart, false
    ) {
        LazyColumn(
            Modifier.padding(16.dp, 4.dp)
        ) {
            // 当前预设的每个调整项各占一行
            presetState.value?.items()?.forEach { item ->
                item {
                    // Every row receives the whole shared adjustmentState and view model, not a
                    // per-item slice.
                    SettingsItemContent(
                        item = item,
                        adjustmentState = adjustmentState,
                        activity = activity,
                        viewModel = viewModel
                    )
                }
            }
        }

        Button(
            onClick = { addItem(viewModel) },
            modifier = Modifier.align(Alignment.BottomEnd).padding(horizontal = 16.dp)
        ) {
            Icon(Icons.Filled.Add, contentDescription = null)
        }
    }
}

// 新增一项（供添加按钮使用）
private fun addItem(viewModel: Lazy<MidiSettingsViewModel>) {
    // A random UUID string gives each new item its own id, so two presses make two separate
    // entries; the other values are the same for every added item.
    viewModel.value.addAdjustment(
        AdjustmentItem(
            UUID.randomUUID().toString(),
            11,
            40,
            null
        )
    )
}
