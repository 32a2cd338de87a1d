/*
 * Shows a multi-octave piano scrolled by a separate miniature scrollbar piano, with an optional
 * reversed layout for use at the top of the screen. onCreateView reads ARG_REVERSED and inflates
 * the matching layout. It then hands the main piano to attachPiano and sets that piano as the
 * scrollbar's horizontal scroll child. scrollBar stays null until then, so key updates are dropped
 * and lock changes are only stored. newInstance supplies the argument; onCreateView calls
 * requireArguments, which throws when no arguments were set.
 */
package obnotix.android.shared.minipiano.fragments.dualplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.os.BundleKt;

import kotlin.Pair;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;
import obnotix.android.shared.minipiano.visualisation.HorizontalScrollChild;
import obnotix.android.shared.minipiano.visualisation.MultiOctaveFakeScrollPiano;
import obnotix.android.shared.minipiano.visualisation.ScrollBarPiano;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;

public class ScrollbarPianoFragment extends KeyboardFragment {

    private boolean reversed;
    private ScrollBarPiano scrollBar;
    private boolean scrollLocked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentContentView;

        reversed = requireArguments().getBoolean("ARG_REVERSED");
        int layoutResource = reversed ? AppResources.Layout.fragment_scrollbar_piano_reversed : AppResources.Layout.fragment_scrollbar_piano;
        fragmentContentView = inflater.inflate(layoutResource, container, false);
        View scrollView = (View) fragmentContentView.findViewById(AppResources.Id.piano);

        MultiOctaveFakeScrollPiano pianoView = (MultiOctaveFakeScrollPiano) scrollView;
        pianoView.setNumberOfWhiteKeysVisible(this.getNumberOfWhiteKeysVisible());
        attachPiano(pianoView);
        scrollBar = (ScrollBarPiano) fragmentContentView.findViewById(AppResources.Id.scroll_bar_piano);
        scrollBar.setHorizontalScrollChild((HorizontalScrollChild) pianoView);

        // The scrollbar takes its range from the inherited startKey and endKey.
        scrollBar.setNoteRange(startKey, endKey);
        // Reapplies the stored lock without animation, so a lock set before the view existed takes
        // effect now.
        setScrollLock(scrollLocked, false);

        return fragmentContentView;
    }

    @Override
    public final void onKeysChanged(int slot, int note, boolean pressed) {
        final ScrollBarPiano scrollBarPiano = scrollBar;
        if (scrollBarPiano != null) {
            // Events are also dropped while the scrollbar has no keyboard, and in that case the
            // parent class never sees them.
            if (scrollBarPiano.getKeyBoard() == null) {
                return;
            }
            PianoKey key = scrollBar.getKeyBoard().getKeyManager().getKeyByNote(note);
            scrollBar.getKeyBoard().setKeyPressed(key, pressed);
            // postInvalidate queues a redraw and may be called from any thread.
            scrollBar.postInvalidate();
            super.onKeysChanged(slot, note, pressed);
        }
    }

    @Override
    public String getTitle() {
        return "MultiOctaveScrollbarPiano" + (reversed ? "-Top" : "");
    }

    @Override
    public final void setScrollLock(boolean locked, boolean animate) {
        scrollLocked = locked;

        final ScrollBarPiano scrollBarPiano = scrollBar;
        if (scrollBarPiano != null) {
            scrollBarPiano.setScrollLock(locked, animate);

            // A locked scrollbar fades to half opacity; with animate the fade takes 500 ms,
            // otherwise the zero duration applies it at once.
            scrollBar.animate()
                    .alpha(scrollLocked ? 0.5F : 1.0F)
                    .setDuration(animate ? 500 : 0)
                    .start();
        }
    }

    @Override
    public final int getScrollOffset(PianoFragmentActivity pianoFragmentActivity) {
        if(reversed) {
            // Converts SHADOW_DP to pixels, rounding to the nearest pixel: at density 2.0, 8 * 2.0
            // + 0.5 = 16.5, which truncates to 16.
            int divide = (int) (pianoFragmentActivity.getResources().getDisplayMetrics().density * SHADOW_DP + 0.5F);
            // The reversed layout reports the scrollbar height plus the shadow as its offset; the
            // normal layout reports 0.
            return pianoFragmentActivity.getResources().getDimensionPixelSize(AppResources.Dimen.scroll_bar_height) + divide;
        }
        return 0;
    }

    public static final Companion Companion = new Companion((byte) 0);
    public static final int SHADOW_DP = 8;


    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b2) {
            this();
        }
    }

    /**
     * Stores the flag in the arguments Bundle, where onCreateView reads it back.
     */
    public static final ScrollbarPianoFragment newInstance(final boolean reversed) {
        ScrollbarPianoFragment fragment = new ScrollbarPianoFragment();
        fragment.setArguments(BundleKt.bundleOf(new Pair[]{new Pair("ARG_REVERSED", Boolean.valueOf(reversed))}));
        return fragment;
    }
}
