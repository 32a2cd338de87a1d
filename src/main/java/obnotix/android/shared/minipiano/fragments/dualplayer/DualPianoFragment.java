/*
 * Stacks two HalfPianoFragment children, one marked Top and one Bottom, in separate containers and
 * passes most calls on to both. The halves are built in the constructor and added as child
 * fragments in onAttach. Touch resolution and key updates depend on the keyboard mode read from
 * preferences at each call, and only PerKeyboard mode routes them to a single half. Note range,
 * instruments, octave, reset and scroll lock always go to both halves. getPiano wraps the two
 * current pianos in a SplitPiano, and start and stop do nothing.
 */
package obnotix.android.shared.minipiano.fragments.dualplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import org.koin.java.KoinJavaComponent;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.fragments.SplitPiano;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.fragments.redesign2018.settings.KeyboardMode;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.android.shared.visualpiano.implementations.pianos.PianoControl;

public class DualPianoFragment extends BaseFragment {

    public DualPianoFragment() {
        // Runs on this fragment itself; each half also calls configureScrollPiano in its own
        // constructor.
        configureScrollPiano();

        HalfPianoFragment topHalf = new HalfPianoFragment();
        topHalf.setPosition(HalfPianoFragment.Position.Top);
        topPiano = topHalf;

        HalfPianoFragment bottomHalf = new HalfPianoFragment();
        bottomHalf.setPosition(HalfPianoFragment.Position.Bottom);
        bottomPiano = bottomHalf;
    }

    /**
     * Java runs field initializers before the constructor body, so preferences is already set even
     * though it is declared below the constructor.
     */
    PianoPreferences preferences = (PianoPreferences) KoinJavaComponent.get(PianoPreferences.class);
    private HalfPianoFragment topPiano;
    private HalfPianoFragment bottomPiano;


    @Override
    public final KeyTarget resolveTouch(PianoKey pianoKey) {
        // Outside PerKeyboard mode this returns null, even though each half could resolve Split,
        // Dual and Single itself. The top half is asked first, and each half answers only for keys
        // its own piano contains, so the first non-null target wins: slot 0 from the top, slot 1
        // from the bottom.
        if(preferences.getKeyboardMode() == KeyboardMode.PerKeyboard) {
            KeyTarget t = topPiano.resolveTouch(pianoKey);
            if(t != null) return t;

            t = bottomPiano.resolveTouch(pianoKey);
            if(t != null) return t;
        }

        return null;
    }

    @Override
    public final void start() {
    }

    @Override
    public final void stop() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.fragment_dual_piano, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both halves are added in one transaction using the fragment enter and exit animations,
        // into the containers of the layout inflated in onCreateView.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AppResources.Animations.fragment_enter, AppResources.Animations.fragment_exit);
        transaction.add(AppResources.Id.top_piano_container, topPiano);
        transaction.add(AppResources.Id.bottom_piano_container, bottomPiano);
        transaction.commit();
    }

    @Override
    public final void onKeysChanged(int slot, int note, boolean pressed) {
        // In PerKeyboard mode, slot 0 updates only the top half and any other value updates
        // only the bottom. In all other modes both halves show every change.
        if(preferences.getKeyboardMode() == KeyboardMode.PerKeyboard) {
            // The slot numbers match the ones HalfPianoFragment hands out in PerKeyboard mode: 0
            // for the top half, 1 for the bottom.
            if (slot == 0) {
                topPiano.onKeysChanged(slot, note, pressed);
            } else {
                bottomPiano.onKeysChanged(slot, note, pressed);
            }
        } else {
            topPiano.onKeysChanged(slot, note, pressed);
            bottomPiano.onKeysChanged(slot, note, pressed);
        }
    }

    @Override
    public final void setNoteRange(int startNote, int endNote) {
        this.topPiano.setNoteRange(startNote, endNote);
        this.bottomPiano.setNoteRange(startNote, endNote);
    }

    @Override
    public final void setInstruments(int primary, int secondary) {
        topPiano.setInstruments(primary, secondary);
        bottomPiano.setInstruments(primary, secondary);
    }

    @Override
    public final void applyOctave() {
        // The octave is applied by reconfiguring each half, not this fragment.
        topPiano.configureScrollPiano();
        bottomPiano.configureScrollPiano();
    }

    @Override
    public final void reset() {
        topPiano.reset();
        bottomPiano.reset();
    }

    @Override
    public final String getTitle() {
        return "DualPiano";
    }

    @Override
    public final PianoControl getPiano() {
        // Each call builds a new SplitPiano from the pianos the halves hold at that moment.
        return new SplitPiano(topPiano.getPiano(), bottomPiano.getPiano());
    }

    @Override
    public final int getNumberOfKeys() {
        return topPiano.getNumberOfKeys();
    }

    @Override
    public final void setScrollLock(boolean locked, boolean animate) {
        topPiano.setScrollLock(locked, animate);
        bottomPiano.setScrollLock(locked, animate);
    }
}
