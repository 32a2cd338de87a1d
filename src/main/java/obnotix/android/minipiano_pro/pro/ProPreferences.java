/*
 * Declares a final subclass of PianoNavigator that adds no members of its own.
 */
package obnotix.android.minipiano_pro.pro;

import obnotix.android.shared.minipiano.navigation.PianoNavigator;

public final class ProPreferences extends PianoNavigator {
}
