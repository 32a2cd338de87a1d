/*
 * Full-screen popup that lists OptionMenu entries over a scrim, centred in the anchor's window.
 * Callers fill the menu from getItems() and then call showPopup(). showPopup() inflates a fresh
 * layout, wires the scrim's callback to dismiss the popup, and attaches a RecyclerView over the
 * entries. Selecting an entry reports it to the listener and dismisses the popup.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.helper.ScrimHelper;
import obnotix.android.shared.minipiano.options.OptionMenu;

public final class SelectionPopup extends PopupWindow {

    private OptionMenu items;
    private Context context;
    private View anchor;
    private ScrimHelper scrimHelper;
    private SelectionPopup.OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(OptionMenu.OptionItem item);
    }

    public SelectionPopup(FragmentActivity activity, ViewPager anchor,
        SelectionPopup.OnItemSelectedListener listener) {
        // Both dimensions match the parent, so the inflated layout, scrim included, fills the
        // popup's window.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = activity;
        this.anchor = anchor;
        this.items = new OptionMenu(activity);
        this.listener = listener;
        setAnimationStyle(AppResources.Style.popupAnimation);
    }

    public final OptionMenu getItems() {
        return items;
    }

    public final void showPopup() {
        var view = LayoutInflater.from(context)
            .inflate(AppResources.Layout.selectionPopup, null);
        // A new ScrimHelper replaces the previous one on every call. The callback ignores its
        // argument and only dismisses.
        scrimHelper = new ScrimHelper(view.findViewById(AppResources.Id.scrim));
        scrimHelper.enableScrim((callback) -> {
            dismiss();
        });
        
        RecyclerView recyclerView = view.findViewById(AppResources.Id.itemList);
        // Entries added to the menu after this point are not shown, since the adapter is never
        // notified.
        recyclerView.setAdapter(new ItemAdapter(items, listener));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        setContentView(view);
        // The anchor supplies only the window token, and Gravity.CENTER with zero offsets centres
        // the popup in that window.
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Inner class, so rows are inflated with the popup's context and a click can dismiss the
     * popup.
     */
    final class ItemAdapter extends RecyclerView.Adapter {
        OptionMenu items;
        OnItemSelectedListener listener;

        public ItemAdapter(OptionMenu items, SelectionPopup.OnItemSelectedListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return items.getItems().size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final var view = LayoutInflater.from(context).inflate(
                AppResources.Layout.selectionPopupItem, parent, false);
            return new SelectionPopup.ItemViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int index) {
            var itemViewHolder = (SelectionPopup.ItemViewHolder) viewHolder;
            itemViewHolder.label.setText(items.getItems().get(index).label);
            // The click reports the entry at the bound position and then dismisses the popup.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    listener.onItemSelected(items.getItems().get(index));
                    dismiss();
                }
            });
        }
    }

    private final class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.label = itemView.findViewById(AppResources.Id.itemLabel);
        }
    }
}
