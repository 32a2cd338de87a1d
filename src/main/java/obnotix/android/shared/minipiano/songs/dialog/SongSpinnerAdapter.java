/*
 * Adapts a list of DisplayOption items for a spinner. The closed view shows the song label string
 * plus a colon, then the chosen item's display name. The drop-down rows show each item's name,
 * drawn in a different color when it equals selectedItem. Callers change the marked row with
 * setSelectedItem.
 */
package obnotix.android.shared.minipiano.songs.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import obnotix.android.shared.minipiano.AppResources;

public final class SongSpinnerAdapter<T extends DisplayOption> extends BaseAdapter {
    private final Context context;
    private final List<T> items;
    private boolean highlighted;
    private T selectedItem;

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    public final List<T> getItems() {
        return this.items;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        // Item ids come from each option's own getId, not from its position.
        return this.items.get(position).getId();
    }

    public SongSpinnerAdapter(Context context, List<? extends T> list, T selected, boolean highlighted) {
        this.context = context;
        // The list is kept as passed; the unchecked cast only widens the element type so get
        // returns T.
        this.items = (List<T>) (List) list;
        this.selectedItem = selected;
        this.highlighted = highlighted;
    }

    public final void setSelectedItem(T item) {
        this.selectedItem = item;
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override // android.widget.BaseAdapter
    public final View getDropDownView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused, so only its text and color are updated below.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(AppResources.Layout.spinnerDropdownItem, viewGroup, false);
        }
        TextView textView = (TextView) view.findViewById(AppResources.Id.valueText);
        T item = this.items.get(position);
        // Null-safe equality, so a null selectedItem marks no row.
        boolean isSelected = Intrinsics.areEqual(this.selectedItem, item);
        textView.setText(item.displayName(this.context));
        // Every row gets a color here, so a recycled row never keeps the color of the row it
        // showed before.
        textView.setTextColor(Color.parseColor(isSelected ? "#DEFFFFFF" : "#8AFFFFFF"));
        return view;
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View view, ViewGroup viewGroup) {
        // Inflates a fresh view on every call, ignoring any view passed in for reuse.
        View itemView = LayoutInflater.from(this.context).inflate(AppResources.Layout.spinnerItem, viewGroup, false);
        TextView labelView = (TextView) itemView.findViewById(AppResources.Id.labelText);
        TextView valueView = (TextView) itemView.findViewById(AppResources.Id.valueText);
        labelView.setText(this.context.getResources().getString(AppResources.StringResources.songLabel) + ":");
        valueView.setText(this.items.get(position).displayName(this.context));
        return itemView;
    }
}
