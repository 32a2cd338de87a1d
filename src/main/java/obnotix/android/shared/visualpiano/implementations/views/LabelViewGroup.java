/*
 * Collects label views in a list that is guarded by the instance lock, so add and clear can be
 * called from different threads.
 */
package obnotix.android.shared.visualpiano.implementations.views;

import android.view.View;

import java.util.ArrayList;

/**
 * Holds the label views of one keyboard until they are rendered into bitmaps. Not shown on screen.
 */
public final class LabelViewGroup {

    private final ArrayList<View> views = new ArrayList<>();

    public synchronized void add(View view) {
        views.add(view);
    }

    public synchronized void clear() {
        views.clear();
    }
}
