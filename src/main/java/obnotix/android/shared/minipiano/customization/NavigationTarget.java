/*
 * Lists the one screen, PianoSettingsMenu, that navigation requests can name.
 */
package obnotix.android.shared.minipiano.customization;

/**
 * Screens the navigator can be asked to open.
 */
public enum NavigationTarget {
    PianoSettingsMenu
}
