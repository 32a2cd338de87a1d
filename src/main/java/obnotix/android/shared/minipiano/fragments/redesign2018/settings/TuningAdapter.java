/*
 * Lists 41 tuning choices for a RecyclerView, one row per whole number, each labelled by
 * formatting that number into the tuning_frequency string resource. Items are built in the
 * constructor and again on reload, which replaces the list and redraws every row. Rows are
 * HeaderRowBinding views whose title shows the label, bold only for 440, and a click hands the
 * row's TuningLabel to the PitchSelectionListener. indexOfValue turns a frequency back into a row
 * position.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.binding.HeaderRowBinding;

public final class TuningAdapter extends RecyclerView.Adapter<TuningAdapter.TuningViewHolder>
{
    private final Context context;
    private final PitchSelectionListener listener;
    /**
     * Overwritten by every onCreateViewHolder call, so it refers only to the most recently
     * inflated row; each holder keeps its own binding.
     */
    private HeaderRowBinding binding;
    private List<TuningLabel> items;

    public TuningAdapter(final Context context, final PitchSelectionListener listener)
    {
        this.context = context;
        this.listener = listener;
        this.items = this.buildItems();
    }

    @Override
    public TuningViewHolder onCreateViewHolder(final ViewGroup recyclerView, final int viewType)
    {
        this.binding = HeaderRowBinding.inflate(LayoutInflater.from(this.context), recyclerView);
        final Context context = this.context;
        final HeaderRowBinding binding = this.binding;
        final PitchSelectionListener listener = this.listener;
        return new TuningViewHolder(context, binding, listener);
    }

    @Override
    public void onBindViewHolder(final TuningViewHolder tuningViewHolder, final int position)
    {
        tuningViewHolder.bind(this.items.get(position));
    }

    public final void reload()
    {
        this.items = this.buildItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    public final TuningLabel getItem(final int position)
    {
        return this.items.get(position);
    }

    /**
     * Linear scan for the first item with the given frequency, or -1 if absent; because entries
     * ascend by one from 420, a frequency f in range sits at f - 420, e.g. 440 at index 20, while
     * 461 gives -1.
     */
    public final int indexOfValue(final int value)
    {
        int index = 0;
        for (TuningLabel label : this.items)
        {
            if (label.getValue() == value)
            {
                return index;
            }
            index++;
        }
        return -1;
    }

    // One entry per whole frequency from 420 to 460
    private final List<TuningLabel> buildItems()
    {
        final List<TuningLabel> list = new ArrayList<>();
        // Kotlin's IntRange includes both ends, so this yields 41 frequencies; casting to
        // IntIterator lets nextInt return a primitive int instead of a boxed value.
        final Iterator iterator = new IntRange(420, 460).iterator();
        while (iterator.hasNext())
        {
            final int frequency = ((IntIterator) iterator).nextInt();
            // The frequency is passed as the format argument of tuning_frequency, so the visible
            // wording comes from the resource rather than from this code.
            final String string = this.context.getString(AppResources.StringResources.tuning_frequency, Integer.valueOf(frequency));
            list.add(new TuningLabel(string, frequency));
        }
        return list;
    }

    public static final class TuningViewHolder extends RecyclerView.ViewHolder
    {
        private final Context context;
        private final HeaderRowBinding binding;
        private final PitchSelectionListener listener;

        public TuningViewHolder(final Context context, final HeaderRowBinding binding, final PitchSelectionListener listener)
        {
            super(binding.getRoot());
            this.context = context;
            this.binding = binding;
            this.listener = listener;
        }

        public final void bind(final TuningLabel tuningLabel)
        {
            this.binding.titleText.setText(tuningLabel.getLabel());
            // 440 is the only bold row; the explicit reset to DEFAULT keeps a recycled holder from
            // staying bold after it showed 440 earlier.
            if (tuningLabel.getValue() == 440)
            {
                this.binding.titleText.setTypeface(Typeface.DEFAULT_BOLD);
            }
            else
            {
                this.binding.titleText.setTypeface(Typeface.DEFAULT);
            }
            // Setting the listener on each bind ties the click to the label this recycled row
            // currently shows.
            itemView.setOnClickListener((view) -> onItemClick(this, tuningLabel, view));
        }

        private static final void onItemClick(final TuningViewHolder tuningViewHolder, final TuningLabel tuningLabel, final View view) {
            tuningViewHolder.listener.onPitchSelected(tuningLabel);
        }
    }
}
