/*
 * Provides one half of the dual-piano screen: a non-reversed scrollbar piano that knows whether it
 * is the Top or Bottom half. The parent sets the position after construction. The position picks
 * which preference key stores the scroll position, and which slot a touch maps to in PerKeyboard
 * mode. resolveTouch turns a touched key into a KeyTarget according to the keyboard mode currently
 * stored in preferences.
 */
package obnotix.android.shared.minipiano.fragments.dualplayer;

import androidx.core.os.BundleKt;

import kotlin.Pair;

import org.koin.java.KoinJavaComponent;

import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.KeyboardMode;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.android.shared.visualpiano.implementations.pianos.PianoControl;

public class HalfPianoFragment extends ScrollbarPianoFragment {

    private PianoPreferences preferences = (PianoPreferences) KoinJavaComponent.get(PianoPreferences.class);

    public HalfPianoFragment() {
        // Sets ARG_REVERSED to false, so the inherited onCreateView always inflates the
        // non-reversed layout and reports no scroll offset.
        setArguments(BundleKt.bundleOf(new Pair<>("ARG_REVERSED", Boolean.FALSE)));
        configureScrollPiano();
    }

    /**
     * Holds int constants used like an enum; values() returns a copy, so callers cannot change the
     * shared array.
     */
    public static final class Position {
        public static final int Bottom = 2;
        public static final int Top = 1;
        private static final int[] VALUES = new int[]{1, 2};

        public static int[] values() {
            return VALUES.clone();
        }

        protected Position() {
        }
    }

    /**
     * Defaults to 0, which matches neither constant, so until setPosition is called the Bottom
     * preference keys and slot 1 are used.
     */
    private int position;

    public final void setPosition(int position) {
        this.position = position;
    }

    @Override
    public final float getSavedScrollPosition() {
        if (this.position == Position.Top) {
            return this.preferences.getTopPianoScrollPosition();
        } else return this.preferences.getBottomPianoScrollPosition();
    }

    @Override
    public final void saveScrollPosition(float scrollPosition) {
        if (this.position == Position.Top) {
            this.preferences.setTopPianoScrollPosition(scrollPosition);
        } else this.preferences.setBottomPianoScrollPosition(scrollPosition);
    }

    @Override
    public final KeyTarget resolveTouch(PianoKey pianoKey) {
        KeyboardMode keyboardMode = preferences.getKeyboardMode();

        if (keyboardMode == KeyboardMode.PerKeyboard) {
            // Resolve from currently displayed piano
            PianoControl pianoControl = this.getPiano();
            // A key counts only if the piano this half is showing contains it; otherwise null lets
            // the caller try the other half.
            if (pianoControl != null && pianoControl.containsKey(pianoKey)) {
                if (this.position == HalfPianoFragment.Position.Top) {
                    return new KeyTarget.KeyTargetSingle(0);
                } else return new KeyTarget.KeyTargetSingle(1);
            }
            return null;
        }

        // Notes below the split note go to slot 1 and the rest to slot 0. For example, with split
        // note 60, note 59 maps to slot 1 and note 60 to slot 0.
        if (keyboardMode == KeyboardMode.Split) {
            int splitPoint = preferences.getSplitNote();

            if (pianoKey.getNote().getNoteNumber() < splitPoint) {
                return new KeyTarget.KeyTargetSingle(1);
            } else return new KeyTarget.KeyTargetSingle(0);
        }

        if (keyboardMode == KeyboardMode.Dual) {
            return KeyTarget.Empty.INSTANCE;
        }

        if (keyboardMode == KeyboardMode.Single) {
            return new KeyTarget.KeyTargetSingle(0);
        }

        // Any other mode leaves the touch unresolved.
        return null;
    }

    @Override
    public final String getTitle() {
        return "DualPiano";
    }


    @Override
    public final boolean isFullWidth() {
        return false;
    }
}
