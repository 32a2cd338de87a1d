/*
 * None leaves both end keys unmarked.
 */
package obnotix.android.shared.visualpiano;

/**
 * Which end keys of a keyboard are marked: Left highlights the lowest key, Right hints the
 * highest, Both does both.
 */
public enum HighlightMode {
    None,
    Left,
    Right,
    Both
}
