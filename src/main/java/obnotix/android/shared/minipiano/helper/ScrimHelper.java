/*
 * Wraps one scrim view. enableScrim installs a click handler and shows the view, and disableScrim
 * removes the handler, makes the view non-clickable and hides it. A null view turns both calls
 * into no-ops.
 */
package obnotix.android.shared.minipiano.helper;

import android.view.View;

/**
 * Shows a dimming view over the screen while a popup is open. Tapping it hides it and runs the
 * callback given to enableScrim.
 */
public final class ScrimHelper {

    public interface OnScrimClickListener {
        void onScrimClicked(View scrim);
    }

    private final View scrim;

    public ScrimHelper(View scrim) {
        this.scrim = scrim;
    }

    public void enableScrim(final OnScrimClickListener listener) {
        if (scrim == null) {
            return;
        }
        scrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding runs before the callback, so a listener that reopens the popup and calls
                // enableScrim again leaves the scrim visible.
                disableScrim();
                if (listener != null) {
                    listener.onScrimClicked(view);
                }
            }
        });
        scrim.setVisibility(View.VISIBLE);
    }

    public void disableScrim() {
        if (scrim == null) {
            return;
        }
        scrim.setOnClickListener(null);
        scrim.setClickable(false);
        scrim.setVisibility(View.GONE);
    }
}
