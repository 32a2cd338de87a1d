/*
 * MidiListAdapter runs this on the UI thread once its background pass ends. A null index redraws
 * all rows; any other index redraws only that row.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.adapters;

final class MidiUpdateRunnable implements Runnable {

    final MidiListAdapter adapter;
    final Integer index;

    MidiUpdateRunnable(MidiListAdapter adapter, Integer index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public final void run() {
        if (this.index == null) {
            adapter.notifyDataSetChanged();
        }
        else {
            adapter.notifyItemChanged(index);
        }
    }
}
