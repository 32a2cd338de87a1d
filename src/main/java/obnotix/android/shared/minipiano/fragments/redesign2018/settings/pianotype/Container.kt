/*
 * Wraps page content in the default MaterialTheme and a Surface that fills all the space it is
 * given, so the page is drawn on the theme's surface colour.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.pianotype

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Theme and background of the piano type page. */
@Composable
fun Container(content: @Composable () -> Unit) {
    MaterialTheme {
        Surface(Modifier.fillMaxSize()) {
            content()
        }
    }
}
