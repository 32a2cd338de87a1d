/*
 * Holds process-wide mutable settings for the visual piano as public static fields. KeyboardLayout
 * reads defaultNoteSet and useCompactScale while it is being built, so changes to them apply only
 * to layouts created afterwards.
 */
package obnotix.android.shared.visualpiano;

import obnotix.music.theory.Accidental;
import obnotix.music.theory.NumberingScheme.NoteLabelType;

public final class PianoSettings
{
    public static Accidental defaultNoteSet = Accidental.SHARP;
    public static boolean showOctaveNumbers = true;
    public static boolean debugOverlay = false;
    public static boolean showBlackKeyLabels;
    public static boolean enableHaptics = true;
    public static int maxTouches = 0;
    public static boolean showLabels;
    public static boolean enableAnimation = true;
    public static NoteLabelType labelType = NoteLabelType.NONE;
    public static boolean showBothSpellings;
    /**
     * Chooses between the two size and black-key offset tables in KeyboardLayout.
     */
    public static boolean useCompactScale = true;
    public static final boolean DEFAULT_FLAT_KEYS = false;
}
