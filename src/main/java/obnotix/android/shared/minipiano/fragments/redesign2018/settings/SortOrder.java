/*
 * Two sort choices, each with a localized display name. Each reports its ordinal as its
 * DisplayOption id, so Title is 0 and Newest is 1.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings;

import android.content.Context;

import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import obnotix.android.shared.minipiano.AppResources.StringResources;
import obnotix.android.shared.minipiano.songs.dialog.DisplayOption;

public enum SortOrder implements DisplayOption {
    Title,
    Newest;

    @Override
    public final String displayName(Context context) {
        int id;
        switch (this) {
            case Newest:
                id = StringResources.sort_by_newest;
                break;
            case Title:
                id = StringResources.sort_by_title;
                break;
            // Every constant has a branch above; this throw only fires if a constant is added
            // without its own case.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return context.getResources().getString(id);
    }

    @Override
    public final long getId() {
        return id;
    }

    /**
     * Tying the id to ordinal means reordering or inserting constants changes the ids that
     * existing callers see.
     */
    private final long id = this.ordinal();

    /**
     * Built once from values(), so getEntries returns the same list in declaration order.
     */
    private static final EnumEntries<SortOrder> entries = EnumEntriesKt.enumEntries(values());
    public static EnumEntries<SortOrder> getEntries() {
        return entries;
    }
}
