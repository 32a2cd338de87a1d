/*
 * Feeds a RecyclerView a fixed list of 49 transpose choices, one per semitone offset around middle
 * C, each pairing the offset with the name of the note it reaches. The constructor and reload both
 * build that list through buildNotes, which names each note with the current
 * PianoSettings.labelType, so reload is what brings the names in line after that setting changes.
 * Each row shows the offset number and the note name, bolds the zero offset, and on click passes
 * its TransposeLabel to the NoteSelectListener. indexOfValue maps an offset back to its row
 * position.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.notation.NotationText;
import obnotix.android.shared.visualpiano.PianoSettings;
import obnotix.music.theory.Accidental;
import obnotix.music.theory.Note;

public final class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {
    /**
     * Replaced wholesale by reload rather than edited in place; positions run in ascending order
     * from offset -24 at index 0 to +24 at index 48.
     */
    private List<TransposeLabel> notes;
    private final Context context;
    private final NoteSelectListener listener;

    public NoteAdapter(Context context, NoteSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.notes = buildNotes();
    }

    @Override
    public final NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to itself; passing parent still
        // lets the row take layout params from transpose_item.
        final View itemView = LayoutInflater.from(this.context).inflate(AppResources.Layout.transpose_item, parent, false);
        final Context context = this.context;
        final NoteSelectListener listener = this.listener;
        return new NoteViewHolder(context, itemView, listener);
    }

    @Override
    public final void onBindViewHolder(NoteViewHolder viewHolder, int position) {
        final NoteViewHolder holder = viewHolder;
        holder.bind(this.notes.get(position));
    }

    public final void reload() {
        this.notes = buildNotes();
        // Rebuilds every label from the current PianoSettings.labelType and redraws all
        // rows.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.notes.size();
    }

    public final TransposeLabel getNote(int position) {
        return this.notes.get(position);
    }

    /**
     * Linear scan returning the first row whose offset matches, or -1 when none does; since
     * offsets are unique and ascending, an offset v in range lands at v + 24, e.g. 5 gives 29 and
     * 25 gives -1.
     */
    public final int indexOfValue(int value) {
        int index = 0;
        for (TransposeLabel label : this.notes) {
            if (label.getValue() == value) {
                return index;
            }
            index++;
        }
        return -1;
    }

    // Semitone offsets from -24 to +24 around C4
    private List<TransposeLabel> buildNotes() {
        // transposedNotes and offsets are parallel: the note at index k gets the offset at index k.
        List<Note> transposedNotes = new ArrayList<>();
        List<Integer> offsets = new ArrayList<>();
        Note middleC = Note.fromName("C4");
        // Counts up from -24 to -1, so the 24 lower notes are added lowest first and the list
        // stays in ascending order.
        int i = -24;
        while (i < 0) {
            // Both loops hand transpose the same NATURAL and FLAT list, so notes below and above
            // C4 are produced with identical options.
            Note lower = middleC.transpose(i, Arrays.asList(Accidental.NATURAL, Accidental.FLAT));
            transposedNotes.add(lower);
            offsets.add(i);
            i++;
        }
        // Middle C itself is added untransposed as offset 0, landing at index 24.
        transposedNotes.add(middleC);
        offsets.add(0);

        // j runs from 1 to 24, so the upward side mirrors the 24 downward steps and the total is
        // 49 entries.
        final int n = 25;
        int j = 1;
        while (j < n) {
            final Note higher = middleC.transpose(j, Arrays.asList(Accidental.NATURAL, Accidental.FLAT));
            transposedNotes.add(higher);
            offsets.add(j);
            ++j;
        }
        final List<TransposeLabel> labels = new ArrayList<>();
        int size = transposedNotes.size();
        for (int k = 0; k < size; ++k) {
            final Note note = transposedNotes.get(k);
            final int intValue = offsets.get(k);
            labels.add(new TransposeLabel(this.formatLabel(note), intValue));
        }
        return labels;
    }

    private CharSequence formatLabel(Note note) {
        // Reads the static PianoSettings.labelType at build time, so labels already built keep the
        // old naming until reload runs; the text is then turned into a span-styled SpannableString
        // for display.
        String s = NotationText.replaceAccidentals(note.getName(PianoSettings.labelType), true);
        SpannableString string = NotationText.withAccidentalSpans(this.context, s);
        return string;
    }

    public static final class NoteViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final NoteSelectListener listener;
        private final TextView labelView;
        private final TextView valueView;

        public NoteViewHolder(Context context, View itemView,
                              NoteSelectListener listener) {
            super(itemView);
            this.context = context;
            this.listener = listener;

            // labelView holds the transpose_semitones view and shows the numeric offset, while
            // valueView holds transpose_note and shows the note name.
            final View label = itemView.findViewById(AppResources.Id.transpose_semitones);
            this.labelView = (TextView) label;

            final View value = itemView.findViewById(AppResources.Id.transpose_note);
            this.valueView = (TextView) value;
        }

        public final void bind(TransposeLabel item) {
            this.labelView.setText(String.valueOf(item.getValue()));
            this.valueView.setText(item.getLabel());
            // Only offset 0 is bold; the else branch resets the typeface because a recycled holder
            // may still carry bold from an earlier row.
            if (item.getValue() == 0) {
                this.labelView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                this.labelView.setTypeface(Typeface.DEFAULT);
            }
            // The listener is set again on each bind so a recycled row reports the item it now
            // shows, not one it showed before.
            itemView.setOnClickListener((view) -> onItemClick(this, item, view));
        }

        private static final void onItemClick(
                NoteViewHolder holder, TransposeLabel item, View view) {
            holder.listener.onNoteSelected(item);
        }
    }
}
