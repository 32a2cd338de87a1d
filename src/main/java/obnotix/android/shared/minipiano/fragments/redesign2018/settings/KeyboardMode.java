/*
 * In BaseFragment's default touch routing only Dual differs, sending a key to both slots.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

/**
 * How touched keys are shared between the two instruments.
 */
public enum KeyboardMode {
    Single,
    Split,
    Dual,
    PerKeyboard
}
