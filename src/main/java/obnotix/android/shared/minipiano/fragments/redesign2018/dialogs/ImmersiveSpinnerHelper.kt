/*
 * Reaches the support spinner's private popup field by reflection and, when it holds a
 * ListPopupWindow, clears its modal flag.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.dialogs

import android.widget.Spinner
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.ListPopupWindow

/**
 * Keeps immersive full screen while a spinner's dropdown is open: the dropdown is made
 * non-modal, so it takes no window focus and the system bars stay hidden.
 */
class ImmersiveSpinnerHelper {
    companion object {
        fun applyImmersiveMode(spinner: Spinner) {
            // Platform spinners are returned unchanged, because the field is only looked up on
            // AppCompatSpinner.
            if (spinner !is AppCompatSpinner) return
            try {
                // The field is looked up on AppCompatSpinner itself, so it is also found for
                // instances of its subclasses.
                val field = AppCompatSpinner::class.java.getDeclaredField("mPopup")
                field.isAccessible = true
                val popup = field.get(spinner)
                if (popup is ListPopupWindow) {
                    popup.isModal = false
                }
            } catch (e: Exception) {
                // A spinner without the field keeps its normal dropdown.
            }
        }
    }
}
