/*
 * Keyboard fragment that shows a single octave. It inflates the single-octave layout, finds its
 * touch piano and attaches it with right-side highlighting. The base constructor gives this exact
 * class the default start and end notes rather than the full range.
 */
package obnotix.android.shared.minipiano.fragments.dualplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.visualpiano.HighlightMode;
import obnotix.android.shared.visualpiano.implementations.pianos.TouchPiano;

public class SingleOctaveKeyboardFragment
extends KeyboardFragment
{
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root.
        View root = layoutInflater.inflate(AppResources.Layout.single_octave_piano, null);

        TouchPiano piano = root.findViewById(AppResources.Id.touch_piano);
        attachPianoToSide(piano, HighlightMode.Right);

        return root;
    }

    @Override
    public final String getVariantName() { return "SingleOctavePiano"; }
}
