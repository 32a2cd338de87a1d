/*
 * Drop-down list of OptionMenu entries shown under an anchor view. Callers fill the menu returned
 * by getItems() or getMenu(), which is the same object, and then call showDropdown(). That call
 * builds a fresh content view and RecyclerView each time. Choosing an entry passes it to the
 * listener and dismisses the popup.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;
import obnotix.android.shared.minipiano.options.OptionMenu;

public final class ItemPopup extends PopupWindow {

    private OptionMenu items;
    private Activity activity;
    private View anchor;
    private OnItemChosenListener listener;

    /**
     * The popup sizes itself to its content, and setFocusable(false) keeps it from taking input
     * focus away from the activity window.
     */
    public ItemPopup(PianoFragmentActivity activity, View anchor,
        OnItemChosenListener listener) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        this.anchor = anchor;
        items = new OptionMenu(activity);
        this.listener = listener;
        setFocusable(false);
    }

    public final OptionMenu getItems() {
        return items;
    }

    public final OptionMenu getMenu() {
        return items;
    }

    /**
     * Entries added before this call are listed; the adapter is not notified of any later changes.
     */
    public final void showDropdown() {
        var view = LayoutInflater.from(activity).inflate(AppResources.Layout.itemPopup, null);
        RecyclerView recyclerView = view.findViewById(AppResources.Id.itemList);
        recyclerView.setAdapter(new PopupAdapter(items, listener));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        setContentView(view);
        // update() applies the new content view to a popup that is already showing; on a hidden
        // popup it has no effect.
        update();
        // Sticky immersive fullscreen flags
        getContentView().setSystemUiVisibility(5894);
        // Drops below the anchor with no offsets, and with gravity 0 its left edge lines up with
        // the anchor's.
        PopupWindowCompat.showAsDropDown(this, anchor, 0, 0, 0);
    }

    public interface OnItemChosenListener {
        void onItemChosen(OptionMenu.OptionItem item);
    }

    /**
     * Inner class, so it inflates rows with the popup's activity and can dismiss the popup.
     */
    final class PopupAdapter extends RecyclerView.Adapter {
        OptionMenu items;
        OnItemChosenListener listener;

        public PopupAdapter(OptionMenu items, OnItemChosenListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return items.getItems().size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            var view = LayoutInflater.from(activity).inflate(AppResources.Layout.itemPopupEntry,
                parent, false);
            return new PopupViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int index) {
            var itemViewHolder = (PopupViewHolder) viewHolder;
            itemViewHolder.label.setText(items.getItems().get(index).label);
            // The click uses the position given at bind time and dismisses only after the listener
            // returns.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    listener.onItemChosen(items.getItems().get(index));
                    dismiss();
                }
            });
        }
    }

    private final class PopupViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public PopupViewHolder(View itemView) {
            super(itemView);
            this.label = itemView.findViewById(AppResources.Id.itemLabel);
        }
    }
}
