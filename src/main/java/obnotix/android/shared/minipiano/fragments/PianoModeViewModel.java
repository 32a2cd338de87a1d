/*
 * Holds the piano's current layout (single, dual or per-keyboard) as LiveData and keeps it in step
 * with two PianoPreferences flags. The preferences come from Koin through PreferencesLookup on
 * first use, which happens while the initial mode is computed during construction, so Koin must
 * already be started. The toggle methods read the current mode, pick the next one, write the flags
 * and publish the new mode with animation on.
 */
package obnotix.android.shared.minipiano.fragments;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;

import obnotix.android.shared.minipiano.preferences.PianoPreferences;

public final class PianoModeViewModel extends ViewModel implements KoinComponent {
    private final Lazy preferencesLazy = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new PreferencesLookup(this, null, null));
    /**
     * The dual flag wins over the two-keyboards flag. Dual true gives DualMode, dual false with
     * two keyboards true gives PerKeyboardMode, and both false give SinglePianoMode. The first
     * value carries animate false.
     */
    private final MutableLiveData<PianoMode> mutableMode = new MutableLiveData<>(((PianoPreferences) preferencesLazy.getValue()).isDualModeEnabled() ? new PianoMode.DualMode(false) : ((PianoPreferences) preferencesLazy.getValue()).isTwoKeyboardsEnabled() ? new PianoMode.PerKeyboardMode(false) : new PianoMode.SinglePianoMode(false));
    private final LiveData<PianoMode> mode = mutableMode;

    @Override // org.koin.core.component.KoinComponent
    public final Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public final LiveData<PianoMode> getMode() {
        return mode;
    }

    /**
     * isAnimated returns the animate flag given at construction.
     */
    public abstract static class PianoMode {
        private final boolean animate;

        /**
         * Private, so only the three nested subclasses can extend it.
         */
        private PianoMode(boolean animate) {
            this.animate = animate;
        }

        public final boolean isAnimated() {
            return animate;
        }

        public static final class SinglePianoMode extends PianoMode {
            public SinglePianoMode(boolean animate) {
                super(animate);
            }
        }

        public static final class DualMode extends PianoMode {
            public DualMode(boolean animate) {
                super(animate);
            }
        }

        public static final class PerKeyboardMode extends PianoMode {
            public PerKeyboardMode(boolean animate) {
                super(animate);
            }
        }
    }

    /**
     * With dual true, only the two-keyboards flag is set and the dual flag keeps its old value;
     * with dual false, both flags are cleared. Like every setValue call here, this must run on the
     * main thread.
     */
    public final void updateMode(boolean dual, boolean animate) {
        ((PianoPreferences) preferencesLazy.getValue()).setTwoKeyboardsEnabled(dual);
        if (!dual) {
            ((PianoPreferences) preferencesLazy.getValue()).setDualModeEnabled(false);
        }
        this.mutableMode.setValue(dual ? new PianoMode.PerKeyboardMode(animate) : new PianoMode.SinglePianoMode(animate));
    }

    private void applyMode(boolean dual) {
        ((PianoPreferences) preferencesLazy.getValue()).setTwoKeyboardsEnabled(dual);
        ((PianoPreferences) preferencesLazy.getValue()).setDualModeEnabled(dual);
        this.mutableMode.setValue(dual ? new PianoMode.DualMode(true) : new PianoMode.SinglePianoMode(true));
    }

    /**
     * Single goes to dual and dual goes to single, while per-keyboard jumps to dual.
     */
    public final void toggleMode() {
        if (!(this.mode.getValue() instanceof PianoMode.PerKeyboardMode)) {
            applyMode(this.mode.getValue() instanceof PianoMode.SinglePianoMode);
        } else {
            applyMode(true);
        }
    }

    /**
     * Single becomes per-keyboard, and both per-keyboard and dual go back to single.
     */
    public final void togglePerKeyboard() {
        updateMode(this.mode.getValue() instanceof PianoMode.SinglePianoMode, true);
    }
}
