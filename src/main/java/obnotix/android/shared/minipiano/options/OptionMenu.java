/*
 * Ordered list of value-and-label options built for an activity. Labels are given either directly
 * or as string resources resolved when the item is added, and every new item starts out selected.
 */
package obnotix.android.shared.minipiano.options;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public final class OptionMenu {
    private Context context;
    private ArrayList<OptionItem> items;

    public final class OptionItem {
        public boolean selected;
        public String label;
        public int value;

        public OptionItem(int value, String label) {
            this.value = value;
            this.label = label;
            this.selected = true;
        }
    }

    public OptionMenu(FragmentActivity fragmentActivity) {
        this.context = fragmentActivity;
        this.items = new ArrayList<>();
    }

    public final void addItemRes(int value, int labelRes) {
        this.items.add(new OptionItem(value, this.context.getString(labelRes)));
    }

    public final void addItem(int value, String label) {
        this.items.add(new OptionItem(value, label));
    }

    public final ArrayList<OptionItem> getItems() {
        // Returns the list itself rather than a copy, so any change a caller makes also changes
        // the menu.
        return this.items;
    }
}
