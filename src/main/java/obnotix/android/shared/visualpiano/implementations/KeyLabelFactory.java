/*
 * Builds the keys of a labelled piano. The factory makes one label cache and one label view group,
 * and it passes both to every key it creates. It picks StyledKeyLabel or KeyLabel based on the
 * styled flag. When the factory is enabled, it turns on the circle for the key with MIDI number
 * 60.
 */
package obnotix.android.shared.visualpiano.implementations;

import android.content.Context;

import obnotix.android.shared.visualpiano.PianoSettings;
import obnotix.android.shared.visualpiano.abstracts.BitmapCacheBase;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.android.shared.visualpiano.implementations.views.LabelViewGroup;
import obnotix.music.theory.Note;
import obnotix.music.theory.NumberingScheme.NoteLabelType;

/*
 * Key factory that creates labelled keys.
 */
public final class KeyLabelFactory extends ContextRendererFactory {

    /**
     * Every key from this factory adds its label view to this one group, and the group is cleared
     * once the label bitmaps are rendered.
     */
    private LabelViewGroup viewGroup;
    /**
     * Shared by all created keys, so a label bitmap rendered by one key can be reused by others.
     */
    private PitchBitmapCache labelCache;
    private int labelColor;

    /*
     * Constructor.
     */
    public KeyLabelFactory(Context context, BitmapCacheBase bitmapCache, int labelColor, boolean styled) {

        super(context, bitmapCache, false, styled);

        this.labelColor = labelColor;

        // create the bitmap cache:
        labelCache = new PitchBitmapCache(!PianoSettings.showOctaveNumbers && PianoSettings.labelType != NoteLabelType.MIDI ? PitchBitmapCache.KeyLabelMode.PitchClass : PitchBitmapCache.KeyLabelMode.Note);

        viewGroup = new LabelViewGroup();

    }

    /**
     * Create a key.
     */
    @Override
    public final PianoKey createKey(Note note) {

        KeyBitmapRenderer renderer;

        if(this.styled) {

            renderer = new StyledKeyLabel(context, note, bitmapCache, labelCache, viewGroup);

        } else {

            renderer = new KeyLabel(context, note, bitmapCache, labelCache, viewGroup);

        }

        // Middle C gets the circle when enabled.
        if(this.isEnabled() && note.midi() == 60) {

            // For a KeyLabel this always sets the highlighted-label flag, but it shows the circle
            // only when the key has no label.
            renderer.enableCircle();

        }

        return renderer;

    }

}
