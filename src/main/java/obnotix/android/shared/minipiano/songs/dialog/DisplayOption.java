/*
 * Spinner choices implement this: a name resolved per Context, plus a fixed id.
 */
package obnotix.android.shared.minipiano.songs.dialog;

import android.content.Context;

/**
 * A choice shown in a spinner: its localized name and a stable id.
 */
public interface DisplayOption {

    String displayName(Context context);

    long getId();
}
