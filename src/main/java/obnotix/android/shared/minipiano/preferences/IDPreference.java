/*
 * A framework Preference extended with an int item id, which is 0 until setItemId runs. The id
 * lives only in this object and is not persisted.
 */
package obnotix.android.shared.minipiano.preferences;

import android.content.Context;
import android.preference.Preference;

/**
 * A preference row that carries the id of the item it stands for.
 */
public class IDPreference extends Preference {

    private int itemId;

    public IDPreference(Context context) {
        super(context);
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getItemId() {
        return itemId;
    }
}
