/*
 * Draws one LazyColumn row per option, each with a radio button, a preview image and a title. Taps
 * are reported upward through onSelect, and no selection state is kept here, so the caller must
 * pass a new selected to move the mark.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.pianotype

import android.widget.ImageView
import com.bumptech.glide.Glide
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/** Lists the piano types (each with its preview), the selected one marked; a tap on a row or its button selects it. */
@Composable
fun Picker(options: List<PianoTypeOption>, selected: PianoTypeOption, onSelect: (PianoTypeOption) -> Unit) {
    LazyColumn(Modifier.fillMaxWidth()) {
        items(options) { option ->
            Row(
                Modifier.fillMaxWidth().clickable { onSelect(option) }.padding(16.dp, 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Selection is data-class equality, so any option with the same id, mode and title
                // counts as selected even if it is another instance.
                RadioButton(selected = option == selected, onClick = { onSelect(option) })
                AndroidView({ ImageView(it) }, Modifier.padding(start = 16.dp).size(100.dp, 40.dp)) {
                    // Glide is given the PianoMode itself as the model, which loads only through a
                    // ModelLoader registered for that type.
                    Glide.with(it).asBitmap().load(option.mode).into(it)
                }
                Text(option.title, Modifier.padding(start = 16.dp))
            }
        }
    }
}
