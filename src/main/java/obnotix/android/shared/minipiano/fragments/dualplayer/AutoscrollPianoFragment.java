/*
 * Hosts a multi-octave piano inside an auto-scrolling view, links the two when the view is
 * created, and hands the piano to the parent keyboard logic through attachPiano. The lock flag
 * lives on the fragment, so setScrollLock can be called before or after the view exists. Before
 * the view exists, the flag is only stored and is applied in onCreateView; after that, it is also
 * pushed to the scroll view. The scroll position is persisted through the preferences object
 * obtained from Koin.
 */
package obnotix.android.shared.minipiano.fragments.dualplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.koin.java.KoinJavaComponent;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.preferences.PianoPreferences;
import obnotix.android.shared.minipiano.visualisation.AutoScrollView;
import obnotix.android.shared.minipiano.visualisation.MultiOctavePianoCustomFitted;

public class AutoscrollPianoFragment extends KeyboardFragment {

    private PianoPreferences preferences = (PianoPreferences) KoinJavaComponent.get(PianoPreferences.class);

    private AutoScrollView scrollView;

    /**
     * Holds the lock state until a scroll view exists, so onCreateView can apply it without
     * animation.
     */
    private boolean scrollLocked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentContentView = inflater.inflate(AppResources.Layout.fragment_autoscroll_piano, null);
        final MultiOctavePianoCustomFitted pianoView = (MultiOctavePianoCustomFitted) fragmentContentView.findViewById(AppResources.Id.piano);
        this.scrollView = (AutoScrollView) fragmentContentView.findViewById(AppResources.Id.piano_scroll_view);
        // The piano is linked to the scroll view before it is passed to attachPiano.
        pianoView.setScrollView(this.scrollView);
        this.scrollView.setScrollLock(this.scrollLocked, false);
        pianoView.setNumberOfWhiteKeysVisible(this.getNumberOfWhiteKeysVisible());
        this.attachPiano(pianoView);
        return fragmentContentView;
    }

    @Override
    public final void setScrollLock(boolean locked, boolean animate) {
        this.scrollLocked = locked;
        AutoScrollView scrollView = this.scrollView;

        // scrollView is null until onCreateView has run, so an early call only records the flag.
        if (scrollView != null) {
            scrollView.setScrollLock(locked, animate);
        }
    }

    @Override
    public final void saveScrollPosition(float scrollPosition) {
        preferences.setAutoscrollPosition(scrollPosition);
    }

    @Override
    public final float getSavedScrollPosition() {
        return this.preferences.getAutoscrollPosition();
    }

    @Override
    public final String getTitle() {
        return "MultiOctaveAutoscrollPiano";
    }
}
